/*
 * Runs the F7 variant of the management-org tree list over the cadre file bill with a date
 * parameter. Unlike the plain list, its tree leaves out child orgs and uses the history tree.
 */
package kd.sihc.soebs.formplugin.web.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class SIHCManageOrgTreeListF7PluginTest {
    @Test
    void theF7TreeTakesItsIncludeChildDefaultAndHistoryDate() throws Exception {
        List<String> out = FormHost.run("soebs_mngorgtreelistf7", SIHCManageOrgTreeListF7Plugin.class.getName(), "--bill", "soebs_cadrefile",
            "--data", "src/test/resources/common/orgtree.json", "--param", "date=2024-01-01", "node:101", "click:orgtreefilter");
        assertTrue(out.contains("[soebs_mngorgtreelistf7] orgTree haos_adminorghr includeChild=false hisTree=true"));
        // Because children are excluded, node 101 filters on 101 alone, which leaves only row 501.
        assertTrue(out.contains("[soebs_mngorgtreelistf7] treeNodeClick 101 filters [adminorg.id in [101]]"));
        assertEquals(Arrays.asList("501"), SIHCManageOrgTreeListPluginTest.rows(out));
        // The filter button opens the tree filter form as a modal in ADDNEW status.
        assertTrue(out.contains("[soebs_mngorgtreelistf7] showForm soebs_mngorgtreefiter Modal ADDNEW"));
    }
}
