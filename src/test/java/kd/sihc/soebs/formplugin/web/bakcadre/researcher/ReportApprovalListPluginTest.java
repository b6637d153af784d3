/*
 * Checks the report approval list for user 1: which rows are visible, the single-row rule for
 * submit, and the org F7 and filter column set up from the filter panel.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researcher;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class ReportApprovalListPluginTest {
    @Test
    void draftsAreTheCreatorsAndBillsAreSubmittedOneAtATime() throws Exception {
        // The script filters as user 1, then tries to submit two selected rows at once, which is
        // refused. It then submits one row, opens the org F7 and initialises the filter.
        List<String> out = FormHost.run("soebs_reportappr", ReportApprovalListPlugin.class.getName(),
            "--data", "src/test/resources/bakcadre/research/research.json", "--user", "1",
            "filter", "select:900,903", "op:submit", "select:900", "op:submiteffect", "filterf7:manageorg.name", "filterinit");
        // drafts 901 (user 2) hidden, 902 (user 1) shown; others shown to all
        assertEquals(3, out.stream().filter(line -> line.startsWith("[soebs_reportappr] row ")).count());
        // The F7 opens with parameters that expose all areas for struct project 1040, and the org
        // filter column gets an empty default.
        assertInOrder(out, "[soebs_reportappr] tip 请选择单条数据操作。", "[soebs_reportappr] op submit cancelled",
            "[soebs_reportappr] op submiteffect ok",
            "[soebs_reportappr] showForm bos_listf7 Modal ADDNEW {\"struct_project_is_to_all_areas\":\"true\",\"struct_project_ids\":\"[1040]\"}",
            "[soebs_reportappr] filterColumn org.id default ");
        // The other user's draft must appear in no output line at all, not only in the row lines.
        assertEquals(0, out.stream().filter(line -> line.contains("id=901")).count());
    }
}
