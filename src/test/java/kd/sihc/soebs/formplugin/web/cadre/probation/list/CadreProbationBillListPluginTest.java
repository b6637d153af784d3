/*
 * Runs the probation bill list plugin through one scripted sequence and checks the ordered output.
 * The sequence renders the holdposition column, enters a result for one bill, discards two bills
 * and exports with nothing selected.
 */
package kd.sihc.soebs.formplugin.web.cadre.probation.list;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class CadreProbationBillListPluginTest {
    @Test
    void postsAsTextEnterResultAndTheCertificateCheckBeforeDiscardAndExport() throws Exception {
        // Bill 3000004001 holds several posts, joined into one cell by the enumeration comma.
        // Entering its result locks the mutex before the modal opens with the bill id. Discarding
        // 3000004002 succeeds and refreshes the list. Discarding 3000004001 and the empty export
        // both fail the licence check, show the notice naming the operation and the person, and
        // are cancelled.
        List<String> out = FormHost.run("soebs_cadreprobation", CadreProbationBillListPlugin.class.getName(),
            "--data", "src/test/resources/cadre/probation/probation.json", "list:holdposition", "select:3000004001",
            "op:enterresult", "select:3000004002", "op:discard", "select:3000004001", "op:discard", "select:", "op:export_from_list_hr");
        assertInOrder(out, "[soebs_cadreprobation] cells #3000004001: holdposition=甲公司财务部部长(中层正职)、审计部审计师(中层副职)",
            "[soebs_cadreprobation] cells #3000004003: holdposition=乙公司人事部主管(中层副职)",
            "mutex soebs_cadreprobation enterresult 3000004001 locked",
            "[soebs_cadreprobation] showForm soebs_recdiscdecisions Modal ADDNEW {\"enterresult\":3000004001}",
            "[soebs_cadreprobation] op discard ok", "[soebs_cadreprobation] op refresh ok",
            "[soebs_cadreprobation] showForm soebs_certverifynotice Modal ADDNEW {\"certMsgTop\":\"废弃：许可校验未通过。\",\"certMsgPersons\":\"张三\"}",
            "[soebs_cadreprobation] op discard cancelled",
            "[soebs_cadreprobation] showForm soebs_certverifynotice Modal ADDNEW {\"certMsgTop\":\"引出：许可校验未通过。\",\"certMsgPersons\":\"张三\"}",
            "[soebs_cadreprobation] op export_from_list_hr cancelled");
    }
}
