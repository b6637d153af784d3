/*
 * Tests the version list plugin. For a cadre's form it filters to that person's stored versions,
 * previews one, refuses the LRMX export by licence, and deletes after a confirm. Opened with no
 * form, it filters to nothing; for an outsider, resource "2", it filters by the outsider id
 * instead of personnum.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;

import org.junit.jupiter.api.Test;

import host.FormHost;

class AppFileVersionListPluginTest {
    @Test
    void listsDeletesPreviewsAndExportsVersions() throws Exception {
        // id=7001 becomes personnum 0001 in the filter. Print on 7004 opens the preview modal with
        // resource 0 and the record in param_dynobjflag. Delete asks for one selected record, is
        // cancelled while the confirm is open, then succeeds on Yes and removes 7004 from the
        // store.
        assertInOrder(FormHost.run("soebs_appfileversion", AppFileVersionListPlugin.class.getName(),
                "--data", AppEdiFormPluginTest.DATA, "--param", "resource=\"0\"", "--param", "id=7001", "--param", "page_resource=\"1\"",
                "--form", "soebs_preappediform=" + PreAppEdiFormPlugin.class.getName(), "filter", "select:7004", "op:print",
                "op:verlistexportlrmx", "op:donothing_delete", "confirm:donothing_delete=Yes"),
                "[soebs_appfileversion] filter [personnum = 0001 and (datavertype = 2) and (resource = 0)] order by createtime desc",
                "[soebs_appfileversion] showForm soebs_preappediform Modal ADDNEW page=root_soebs_soebs_appfileverprint_7004 {\"param_dynobjflag\":"
                        + "\"c2VyaWFsaXplZDow\",\"cadreFileAppointFormType\":\"1\",\"formtype\":\"1\",\"resource\":\"0\",\"resourceType\":\"1\"}",
                "[soebs_preappediform] caption 预览存档版本 ADDNEW",
                "[soebs_appfileversion] showForm soebs_certverifynotice Modal ADDNEW {\"certMsgTop\":\"导出任免审批表：许可校验未通过。\",\"certMsgPersons\":\"张三\"}",
                "[soebs_appfileversion] confirm[donothing_delete] 删除选中的1张单据后将无法恢复，\r\n确定要删除该记录吗？ OKCancel",
                "[soebs_appfileversion] op donothing_delete cancelled", "[soebs_appfileversion] success 删除成功。",
                "-- store changes --", "delete soebs_appediform id=7004");
        // Opened with no form: nothing is listed; an outsider's versions by its form.
        assertInOrder(FormHost.run("soebs_appfileversion", AppFileVersionListPlugin.class.getName(),
                "--data", AppEdiFormPluginTest.DATA, "--param", "resource=\"0\"", "filter"), "[soebs_appfileversion] filter [1 != 1]",
                "-- store changes --");
        // The outsider parameter is matched against the outsider field, while datavertype = 2 and
        // the resource condition stay as in the cadre case.
        assertInOrder(FormHost.run("soebs_appfileversion", AppFileVersionListPlugin.class.getName(),
                "--data", AppEdiFormPluginTest.DATA, "--param", "resource=\"2\"", "--param", "outsider=1832740956953137152", "filter"),
                "[soebs_appfileversion] filter [outsider = 1832740956953137152 and (datavertype = 2) and (resource = 2)] order by createtime desc",
                "-- store changes --");
    }
}
