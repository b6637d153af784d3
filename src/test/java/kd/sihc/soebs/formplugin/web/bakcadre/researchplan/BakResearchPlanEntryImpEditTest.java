/*
 * Imports plan people into the research plan entry and checks the template, the per-row refusals
 * and the accepted rows.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researchplan;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;

import org.junit.jupiter.api.Test;

import host.FormHost;

class BakResearchPlanEntryImpEditTest {
    @Test
    void importedRowsBecomeEmployeesWithTheirMainPositions() throws Exception {
        // The template has only the two required columns. Rows 3 to 5 are refused, and the
        // accepted rows fill entry rows 0 and 1 in import order, each with its employee and main
        // position relation.
        assertInOrder(FormHost.run("soebs_researchplan", BakResearchPlanEntryImpEdit.class.getName(),
                "--data", "src/test/resources/bakcadre/research/research.json", "template:replanempentry",
                "import:replanempentry=src/test/resources/bakcadre/research/planrows.json"),
            "[soebs_researchplan] template replanempentry (2): empnumber *工号 (required), startdate *入职日期 (required)",
            "import Sheet1 row 3: 调研人员不在权限范围内，请核实数据。",
            "import Sheet1 row 4: 未识别到“工号”，请重新填写。",
            "import Sheet1 row 5: 人员不存在或已离职，请核实数据。",
            "[soebs_researchplan] setValue impemppg[0]=#304",
            "[soebs_researchplan] setValue impemployee[0]=#15",
            "[soebs_researchplan] setValue impemppg[1]=#302",
            "[soebs_researchplan] setValue impemployee[1]=#12");
    }
}
