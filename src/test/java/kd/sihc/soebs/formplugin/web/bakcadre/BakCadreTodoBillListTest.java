/*
 * Works the reserve-cadre to-do list: default filter, ignore through the ignore dialog, removal
 * into an exit application, and opening an existing application from a row link.
 */
package kd.sihc.soebs.formplugin.web.bakcadre;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class BakCadreTodoBillListTest {
    @Test
    void pendingToDosIgnoreAndExitFromThePool() throws Exception {
        // The first ignore runs with nothing selected. The second runs with two rows selected and
        // is confirmed with a reason.
        List<String> out = FormHost.run("soebs_bakcadretodolist", BakCadreTodoBillList.class.getName(), "--data",
            BakCadreListPluginTest.DATA, "--form", "soebs_bakcadretodoignore=" + BakCadreTodoIgnorePlugin.class.getName(),
            "filterinit", "filter", "item:tblignore=pre_ignore", "select:6000000004,6000000002", "item:tblignore=pre_ignore",
            "@soebs_bakcadretodoignore:set:ignorereason=无需处理", "@soebs_bakcadretodoignore:op:ok",
            "item:tblremove=pre_remove", "hyperlink:removebakapply@0");
        // The default operatestatus of 1 goes with a filter that excludes status 4. Of the two
        // selected rows, only 6000000004 reaches the ignore dialog, yet removal takes both with
        // resourceType 2. The row link opens application 3000000702 for editing.
        assertInOrder(out, "[soebs_bakcadretodolist] filterColumn operatestatus default 1",
            "[soebs_bakcadretodolist] filter [operatestatus != 4]",
            "[soebs_bakcadretodolist] tip 请选择要执行的数据。",
            "[soebs_bakcadretodolist] showForm soebs_bakcadretodoignore Modal ADDNEW {\"cadreFileId\":[6000000004]}",
            "operate ignore soebs_bakcadretodolist [6000000004] {currbizappid=null, reason=\"无需处理\"}",
            "[soebs_bakcadretodolist] success 操作成功。",
            "[soebs_bakcadretodolist] showForm soebs_removebakapply MainNewTabPage ADDNEW {\"ids\":[6000000004,6000000002],\"resourceType\":\"2\"}",
            "[soebs_bakcadretodolist] showForm soebs_removebakapply MainNewTabPage pk=3000000702 EDIT page=soebs_bakcadretodolist-page13000000702");
    }
}
