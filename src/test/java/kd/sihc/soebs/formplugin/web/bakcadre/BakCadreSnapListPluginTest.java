/*
 * Lists reserve-cadre snapshots, checking filter defaults, newest-first ordering, the manage-org
 * F7 and the name hyperlink.
 */
package kd.sihc.soebs.formplugin.web.bakcadre;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class BakCadreSnapListPluginTest {
    @Test
    void snapshotsNewestFirstAndTheNameOpensTheSnapshot() throws Exception {
        // filterf7 opens the picker for manageorg.id, and the hyperlink targets row index 1.
        List<String> out = FormHost.run("soebs_bakcadrefilesnaplist", BakCadreSnapListPlugin.class.getName(), "--bill",
            "soebs_bakcadrefilesnap", "--data", BakCadreListPluginTest.DATA, "filterinit", "filter", "filterf7:manageorg.id",
            "hyperlink:employee_name@1");
        // The org column has an empty default, and the manage-org column defaults to 5001.
        // Ordering by createtime descending puts 3000000502 first, so row index 1 opens snapshot
        // 3000000501. The F7 opens bos_listf7 with the structure-project parameters.
        assertInOrder(out, "[soebs_bakcadrefilesnaplist] filterColumn org.number default ",
            "[soebs_bakcadrefilesnaplist] filterColumn manageorg.number default 5001",
            "[soebs_bakcadrefilesnaplist] filter [] order by createtime desc",
            "[soebs_bakcadrefilesnaplist] row {createtime=2024-06-01, assignment=#3000000301, id=3000000502, employee=#3000000101}",
            "[soebs_bakcadrefilesnaplist] showForm bos_listf7 Modal ADDNEW {\"struct_project_is_to_all_areas\":\"true\",\"struct_project_ids\":\"[1040]\"}",
            "[soebs_bakcadrefilesnaplist] showForm soebs_bakcadresnapinfo MainNewTabPage ADDNEW page=soebs_bakcadrefilesnaplist-page13000000501 "
                + "{\"assignment\":3000000301,\"employee\":3000000101,\"entity\":\"soebs_bakcadrefilesnap\",\"fileId\":3000000501}");
    }
}
