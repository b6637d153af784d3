/*
 * Tests row operations on the report plan's display entry: move up, move down, stick to top, lower
 * and delete. It also covers save's checks and how a preset plan hides controls. The form runs on
 * the reportplan data under two parent pages: the cadre file report, and the plan config carrying
 * report classify 9. Frozen rows are kept as one block at the top. The final save's entry is
 * parsed back into field keys, each with a frozen mark where it applies.
 */
package kd.sihc.soebs.formplugin.web.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class ReportDisplayEntryEditTest {
    private static final String PLUGINS = ReportDisplayEdit.class.getName() + "," + ReportDisplayEntryEdit.class.getName();

    private static List<String> run(String... more) throws Exception {
        List<String> args = new ArrayList<>(Arrays.asList("soebs_reportplan", PLUGINS,
                "--data", "src/test/resources/report/reportplan.json", "--param", "type=\"1\"",
                "--parent", "soebs_cadrefilereport", "--parent", "soebs_reportplanconfig={\"reportClassifyId\":9}"));
        args.addAll(Arrays.asList(more));
        return FormHost.run(args.toArray(new String[0]));
    }

    @Test
    void rowsMoveAndFrozenRowsStayOneBlockAtTheTop() throws Exception {
        // Moving up with nothing selected gives the first tip, moving row 0 up the second, and
        // moving row 5 down the third. Sticking two rows gives the fourth. Row 3 is then frozen,
        // row 5 stuck to the top, row 1 lowered, row 4 deleted, and the plan saved.
        List<String> out = run("--pk", "1", "op:donothing_moveup", "rows:detailshowentity=4", "op:donothing_moveup",
                "rows:detailshowentity=0", "op:donothing_moveup", "rows:detailshowentity=5", "op:donothing_movedown",
                "set:freeze=true@3", "rows:detailshowentity=4,5", "op:donothing_stick", "rows:detailshowentity=5",
                "op:donothing_stick", "rows:detailshowentity=1", "op:donothing_lower",
                "rows:detailshowentity=4", "op:donothing_entrydel", "op:save");
        for (String tip : new String[]{"请选择一条数据。", "已到达顶部", "已到达底部", "请选择单条数据操作。"}) {
            assertTrue(out.contains("[soebs_reportplan] tip " + tip), tip);
        }
        // The deleted row's field, gender.name, is also unticked in the tree.
        assertTrue(out.contains("[soebs_reportplan] treeviewap uncheckNodes [gender.name]"));
        // Six rows less the deleted one leave five.
        assertTrue(out.contains("[soebs_reportplan] lbltotal1 setText 已显示字段（共5项）"));
        String saved = out.get(out.size() - 1);
        List<String> rows = new ArrayList<>();
        // The last output line is the saved record. The offset 19 skips the 18 characters of
        // "detailshowentity=[" plus the opening brace. The text up to the first "}]" is split into
        // rows at "}, {", and each row becomes its shownodeid, with " frozen" added when freeze is
        // true.
        for (String row : saved.substring(saved.indexOf("detailshowentity=[") + 19, saved.indexOf("}]")).split("\\}, \\{")) {
            rows.add(row.replaceAll(".*shownodeid=([^,]+).*", "$1") + (row.contains("freeze=true") ? " frozen" : ""));
        }
        // Every frozen row sits in one block at the top, and the only unfrozen row, employee.name,
        // is last.
        assertEquals(Arrays.asList("hrpi_pereduexp.graduateschool frozen", "employee.empnumber frozen", "job.information frozen",
                "hrpi_pereduexp.education.name frozen", "employee.name"), rows);
    }

    @Test
    void saveWantsARowAndAName() throws Exception {
        // A type 3 plan with a queryPage and a name but no rows stops at the field check.
        List<String> noRows = run("--param", "type=\"3\"", "--param", "queryPage=soebs_cadrefilereportquery",
                "set:name=快捷", "op:save");
        assertTrue(noRows.contains("[soebs_reportplan] tip 请至少选择一个字段。"));
        // A new type 1 plan has its default rows but no name, so save is cancelled after the name
        // tip. The cancel is the second-last line.
        List<String> noName = run("op:save");
        assertTrue(noName.contains("[soebs_reportplan] tip 请输入方案名称！"));
        assertEquals("[soebs_reportplan] op save cancelled", noName.get(noName.size() - 2));
    }

    @Test
    void aPresetPlanHidesRowDeleteAndThePanel() throws Exception {
        // With pk 2, the delete item is hidden on entry row 3 and flexpanelap4 is hidden. With pk
        // 1 the panel stays visible.
        List<String> out = run("--pk", "2");
        assertTrue(out.contains("[soebs_reportplan] detailshowentity hideOperateItems operationcolumnap row 3 [donothing_entrydel]"));
        assertTrue(out.contains("[soebs_reportplan] setVisible false [flexpanelap4]"));
        assertTrue(run("--pk", "1").contains("[soebs_reportplan] setVisible true [flexpanelap4]"));
    }
}
