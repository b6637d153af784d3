/*
 * Drives the snapshot list plugin in the form host over the shared cadre-file data set and checks
 * the lines it prints. The manage-org filter narrows to orgs 8001 and 8002, and the applied filter
 * adds latestver = 1 with a fixed three-key sort. Of the two employee-name clicks, one opens a
 * snapshot's detail tab and the other is refused for lack of query permission.
 */
package kd.sihc.soebs.formplugin.web.cadre;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class CadreFileSnapListPluginTest {
    private static final String L = "[soebs_cadrefilesnap] ";

    @Test
    void listsLatestSnapshotsOfTheManageOrgsAndOpensOnlyPermittedOnes() throws Exception {
        List<String> out = FormHost.run("soebs_cadrefilesnap", CadreFileSnapListPlugin.class.getName(), "--data",
                CadreFileListPluginTest.DATA, "filterinit", "filtercolumn:manageorg.name", "filtervalue:manageorg.id=8001,8002", "filter",
                "hyperlink:employee_name@0", "hyperlink:employee_name@1");
        assertInOrder(out, L + "filterColumn manageorg.name default 8001", L + "filterColumn manageorg.name [id in [8001, 8002]]",
                L + "filter [manageorg.id in [8001, 8002], latestver = 1] order by rulesortnum asc,employee.number asc,createtime desc",
                L + "showForm soebs_cadrefilesnapinfo MainNewTabPage ADDNEW page=soebs_cadrefilesnap-page12001 "
                        + "{\"assignment\":701,\"employee\":501,\"entity\":\"soebs_cadrefilesnap\",\"fileId\":2001}",
                L + "error 无“历任干部档案”的“查询”权限，请联系管理员。");
        // Rows print as lines that start with the form prefix and "row ". The filtered data must
        // give exactly two of them.
        assertEquals(2, out.stream().filter(l -> l.startsWith(L + "row ")).count());
    }
}
