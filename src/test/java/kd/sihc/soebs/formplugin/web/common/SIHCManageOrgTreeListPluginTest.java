/*
 * Checks that clicking an org tree node filters the list to that org and the orgs beneath it. On
 * the snapshot bill the match is made on adminorg.boid instead of id. Both runs read the same org
 * tree data file, and the rows helper is shared with the F7 test.
 */
package kd.sihc.soebs.formplugin.web.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import host.FormHost;

class SIHCManageOrgTreeListPluginTest {
    private static final String DATA = "src/test/resources/common/orgtree.json";

    /**
     * Pulls the id out of each printed row line, so a line ending in "id=502}" yields "502". Lines
     * without "] row " are dropped, and row order is kept across every refresh in the run.
     */
    static List<String> rows(List<String> out) {
        return out.stream().filter(line -> line.contains("] row ")).map(line -> line.replaceAll(".*id=(\\d+)}$", "$1"))
            .collect(Collectors.toList());
    }

    @Test
    void aNodeFiltersTheListToItsOrgAndTheOrgsBelow() throws Exception {
        List<String> out = FormHost.run("soebs_mngorgtreelist", SIHCManageOrgTreeListPlugin.class.getName(), "--bill", "soebs_cadrefile",
            "--data", DATA, "node:101", "node:0", "click:orgtreefilter");
        assertTrue(out.contains("[soebs_mngorgtreelist] orgTree haos_adminorghr includeChild=true hisTree=false"));
        assertTrue(out.contains("[soebs_mngorgtreelist] treeNodeClick 101 filters [adminorg.id in [101, 102]]"));
        // a node that is no org gives no filter: every row
        assertTrue(out.contains("[soebs_mngorgtreelist] treeNodeClick 0 filters []"));
        // Node 101 lists rows 501 and 502, and node 0 brings back all three rows, so the expected
        // list joins both refreshes in order.
        assertEquals(Arrays.asList("501", "502", "501", "502", "503"), rows(out));
        assertTrue(out.contains("[soebs_mngorgtreelist] showForm soebs_mngorgtreefiter Modal ADDNEW"));
    }

    @Test
    void theSnapshotListMatchesTheOrgBoid() throws Exception {
        List<String> out = FormHost.run("soebs_mngorgtreelist", SIHCManageOrgTreeListPlugin.class.getName(), "--bill", "soebs_cadrefilesnap",
            "--data", DATA, "node:102");
        // On soebs_cadrefilesnap the condition uses boid, and node 102 matches only row 602.
        assertTrue(out.contains("[soebs_mngorgtreelist] treeNodeClick 102 filters [adminorg.boid in [102]]"));
        assertEquals(Arrays.asList("602"), rows(out));
    }
}
