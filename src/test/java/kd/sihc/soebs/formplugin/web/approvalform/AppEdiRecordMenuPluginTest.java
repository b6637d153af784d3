/*
 * Checks that each record menu tab gets its list form in its container, with formId and resource
 * parameters. A tab the user may not query gets a blank page and a permission error.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;

import org.junit.jupiter.api.Test;

import host.FormHost;

class AppEdiRecordMenuPluginTest {
    @Test
    void eachTabShowsItsListBehindTheQueryPermission() throws Exception {
        // flow_cusparam makes appointingtab the opening tab: it first gets a blank page, then the
        // view list with resource 1. Switching to extpersontab loads the outsiders' list with
        // resource 2. Without that parameter, the second run shows the menu opening appointedtab
        // with the org tree list.
        assertInOrder(FormHost.run("soebs_appedirecordmenu", AppEdiRecordMenuPlugin.class.getName(), "--data",
                AppEdiFormPluginTest.DATA, "--param", "flow_cusparam=\"appointingtab\"", "tab:tabap=extpersontab"),
                "[soebs_appedirecordmenu] showForm soebs_blankpage InContainer in appointingtab ADDNEW",
                "[soebs_appedirecordmenu] showForm bos_list InContainer in appointingtab ADDNEW {\"formId\":\"soebs_appediformview\",\"resource\":\"1\"}",
                "[soebs_appedirecordmenu] showForm bos_list InContainer in extpersontab ADDNEW {\"formId\":\"soebs_outerappediform\",\"resource\":\"2\"}");
        // User 2 may query the cadre forms but not the outsiders'.
        assertInOrder(FormHost.run("soebs_appedirecordmenu", AppEdiRecordMenuPlugin.class.getName(), "--data",
                AppEdiFormPluginTest.DATA, "--user", "2", "tab:tabap=extpersontab"),
                "[soebs_appedirecordmenu] showForm soebs_mngorgtreelist InContainer in appointedtab ADDNEW {\"formId\":\"soebs_appediform\",\"resource\":\"0\"}",
                "[soebs_appedirecordmenu] showForm soebs_blankpage InContainer in extpersontab ADDNEW",
                "[soebs_appedirecordmenu] error 无“外部人员审批表”的“查询”权限，请联系管理员。", "-- store changes --");
    }
}
