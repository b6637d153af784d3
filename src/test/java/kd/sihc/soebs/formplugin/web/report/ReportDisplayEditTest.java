/*
 * Drives the report-plan display editor, where ticking fields in a tree adds or removes rows of
 * the detailshowentity entry. Both plugins are loaded together on one form. A cadre plan of type 1
 * starts with three fixed default rows, and ticked fields are appended after them. A group tick
 * adds all of its fields, repeated searches step through matches, and a duplicate display name
 * raises a tip.
 */
package kd.sihc.soebs.formplugin.web.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import host.FormHost;

class ReportDisplayEditTest {
    /**
     * Comma-separated plugin class names, all attached to the same form.
     */
    private static final String PLUGINS = ReportDisplayEdit.class.getName() + "," + ReportDisplayEntryEdit.class.getName();

    private static List<String> newCadrePlan(String... actions) throws Exception {
        // type is passed as the quoted string "1", the cadre plan type that brings the three
        // default rows.
        List<String> args = new ArrayList<>(Arrays.asList("soebs_reportplan", PLUGINS, "--param", "type=\"1\""));
        args.addAll(Arrays.asList(actions));
        return FormHost.run(args.toArray(new String[0]));
    }

    private static List<String> lines(List<String> out, String start) {
        // Keeps only the lines that begin with start, in output order.
        return out.stream().filter(l -> l.startsWith(start)).collect(Collectors.toList());
    }

    @Test
    void ticksAddAndRemoveRowsWhileTheCadreDefaultsStay() throws Exception {
        // Gender adds row 3, and the education group adds rows 4 to 6. Unticking gender removes
        // row 3 and shifts education up to rows 3 to 5. Naming rows 3 and 4 both 学历 creates the
        // duplicate.
        List<String> out = newCadrePlan("check:treeviewap=gender.name", "check:treeviewap=教育经历", "check:treeviewap=gender.name",
                "set:displayalias=学历@3", "set:displayalias=学历@4");
        // The root billheadnode holds two groups, with field counts in their captions: 7 basic
        // fields and 3 education fields.
        assertTrue(out.contains("[soebs_reportplan] treeviewap addNode billheadnode [基本信息(7个) [ID, 性别, 出生日期, 年龄, 参加工作日期, 所在组织, 干部类别], 教育经历(3个) [学历, 毕业院校, 毕业日期]]"));
        assertEquals(lines(out, "[soebs_reportplan] setValue shownodeid").subList(0, 3), Arrays.asList(
                "[soebs_reportplan] setValue shownodeid[0]=employee.name",
                "[soebs_reportplan] setValue shownodeid[1]=employee.empnumber",
                "[soebs_reportplan] setValue shownodeid[2]=job.information"));
        // group holds the caption of the tree group the field came from.
        assertTrue(out.contains("[soebs_reportplan] setValue group[3]=基本信息"));
        // The graduation date lands at row 6: three defaults, gender at 3, then the three
        // education fields at 4 to 6.
        assertTrue(out.contains("[soebs_reportplan] setValue shownodeid[6]=hrpi_pereduexp.gradutiondate"));
        // The label reads 3 twice before any tick. It then reads 4 after gender, 7 after the three
        // education fields, and 6 after gender is removed.
        assertEquals(Arrays.asList("已显示字段（共3项）", "已显示字段（共3项）", "已显示字段（共4项）", "已显示字段（共7项）", "已显示字段（共6项）"),
                lines(out, "[soebs_reportplan] lbltotal1 setText ").stream().map(l -> l.substring(l.lastIndexOf(' ') + 1)).collect(Collectors.toList()));
        // Unticking gender deletes its row, index 3, so no gap is left in the entry.
        assertTrue(out.contains("[soebs_reportplan] deleteEntryRows detailshowentity [3]"));
        // Only the second alias makes two rows share a name, so the tip appears once.
        assertEquals(1, lines(out, "[soebs_reportplan] tip 显示名称“学历”重复。").size());
    }

    @Test
    void eachEnterFocusesTheNextMatchThenEndsTheSearch() throws Exception {
        // Five Enters with the same text, then one with a new text.
        List<String> out = newCadrePlan("search:searchap=日期",
                "search:searchap=日期", "search:searchap=日期", "search:searchap=日期", "search:searchap=日期", "search:searchap=职级");
        // Three fields contain the text. The fourth Enter ends with a completed tip, and the fifth
        // starts again at the first match. A text with no match gives the not-found tip. Focus
        // lines are reduced to their fourth word, the node key; tip lines are reduced to the text
        // from "tip" on.
        assertEquals(Arrays.asList("birthday", "beginservicedate", "hrpi_pereduexp.gradutiondate", "tip 已完成搜索", "birthday", "tip 未找到搜索结果。"),
                out.stream().filter(l -> l.contains("focusNode") || l.contains(" tip "))
                        .map(l -> l.contains(" tip ") ? l.substring(l.indexOf("tip")) : l.split(" ")[3]).collect(Collectors.toList()));
        // No step may print an exception, including the step that wraps past the last match.
        assertFalse(out.stream().anyMatch(l -> l.startsWith("exception")));
    }

    @Test
    void tickingTheRootAddsEveryFieldBelowIt() throws Exception {
        List<String> out = newCadrePlan("check:treeviewap=billheadnode");
        // The root tick adds all ten fields after the three defaults, so id, the first basic
        // field, lands at row 3 and the last education field at row 12.
        assertTrue(out.contains("[soebs_reportplan] setValue shownodeid[3]=id"));
        assertTrue(out.contains("[soebs_reportplan] setValue shownodeid[12]=hrpi_pereduexp.gradutiondate"));
        assertFalse(out.stream().anyMatch(l -> l.startsWith("exception")));
    }
}
