/*
 * Exercises the researcher entry import on report bill 900. The template lists its columns, each
 * imported row is validated and a refused row gets a per-row message, and accepted rows become
 * entry rows and saved researchers. The three cases cover a normal import, a user without the edit
 * right, and a row with a bad recommend date.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researcher;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class ResearcherEntryImportEditTest {
    /**
     * Fixture that holds the bill, the employees and the permissions that the imported rows are
     * checked against.
     */
    private static final String DATA = "src/test/resources/bakcadre/research/research.json";
    /**
     * Sheet whose rows each hit a different refusal, except rows 1 and 4, which share one
     * employee.
     */
    private static final String ROWS = "src/test/resources/bakcadre/research/reportrows.json";
    /**
     * Sheet with a single row whose recommend date cannot be read.
     */
    private static final String BAD_DATE_ROWS = "src/test/resources/bakcadre/research/reportrows_baddate.json";

    @Test
    void importedRowsBecomeOneResearcherPerEmployee() throws Exception {
        // The template step comes first, so its line is expected at index 1 of the output.
        List<String> out = FormHost.run("soebs_reportappr", ResearcherEntryImportEdit.class.getName(), "--data", DATA, "--pk", "900",
            "template:rserentity", "import:rserentity=" + ROWS);
        // The template has 31 columns, and the two required ones, employee number and start date,
        // come first.
        assertTrue(out.get(1).startsWith("[soebs_reportappr] template rserentity (31): empnumber *工号 (required), "
            + "startdate *入职日期 (required), traintarget 培养目标, "));
        // Messages appear per row in sheet order. Row 2 collects every missing required field and
        // both scope checks at once, while each later row is refused for a single reason. The
        // accepted rows then fill the first entry row and cache the new researcher id under the
        // page key.
        assertInOrder(out, "import Sheet1 row 2: 请按要求填写培养目标。",
            "import Sheet1 row 2: 请按要求填写推荐单位类型。",
            "import Sheet1 row 2: 请按要求填写会议日期。",
            "import Sheet1 row 2: 请按要求填写会议结论。",
            "import Sheet1 row 2: 请按要求填写谈话结论。",
            "import Sheet1 row 2: 请按要求填写结论性意见。",
            "import Sheet1 row 2: 请按要求填写调研结论。",
            "import Sheet1 row 2: 调研人员不属于呈报单位范围内，请核对人员数据。",
            "import Sheet1 row 2: 调研人员不在权限范围内，请核实数据。",
            "import Sheet1 row 3: 未识别到“工号”，请重新填写。",
            "import Sheet1 row 5: 调研人员已存在。",
            "import Sheet1 row 6: 人员不存在，请核对工号和用工开始日期。",
            "import Sheet1 row 7: 调研人员正在呈报中，请移除后重新导入。",
            "import Sheet1 row 8: 人员不存在或已离职，请核实数据。",
            "import Sheet1 row 9: 用工开始日期时间转换异常，请检查日期格式。",
            "[soebs_reportappr] setValue researcher[0]=#1000001",
            "[soebs_reportappr] setValue bakrecominfo[0]=已录入",
            "[soebs_reportappr] pageCache soebs_reportappr-page1=[1000001]");
        // rows 1 and 4 are one employee: one entry row, one researcher with both recommendations
        assertEquals(1, out.stream().filter(line -> line.contains("newEntryRow")).count());
        // The last output line holds the saved researcher. Its recommendations from rows 1 and 4
        // are merged into one list, and each has its own new id.
        assertTrue(out.get(out.size() - 1).contains("recominfo=[{recomorgtype=1, recomorgtext=A单位, id=1000002}, "
            + "{recomorgtype=1, recomorgtext=B单位, id=1000003}]"));
    }

    @Test
    void withoutTheEditRightEveryRowIsRefused() throws Exception {
        // User 2 lacks the edit right on bill 900.
        List<String> out = FormHost.run("soebs_reportappr", ResearcherEntryImportEdit.class.getName(), "--data", DATA, "--pk", "900",
            "--user", "2", "import:rserentity=" + ROWS);
        // All 9 sheet rows are refused with the same message, and no entry row is created.
        assertEquals(9, out.stream().filter(line -> line.endsWith(": 无后备呈报的修改权限。")).count());
        assertEquals(0, out.stream().filter(line -> line.contains("newEntryRow")).count());
    }

    @Test
    void aRowWithABadRecommendDateIsRefused() throws Exception {
        // Runs the import without the template step, against the bad-date sheet.
        List<String> out = FormHost.run("soebs_reportappr", ResearcherEntryImportEdit.class.getName(), "--data", DATA, "--pk", "900",
            "import:rserentity=" + BAD_DATE_ROWS);
        // Row 1 gets exactly one message, and nothing is added to the entry or saved.
        assertEquals(1, out.stream().filter(line -> line.startsWith("import Sheet1 row 1: ")).count());
        assertEquals(0, out.stream().filter(line -> line.contains("newEntryRow") || line.startsWith("save soebs_researchernew")).count());
    }
}
