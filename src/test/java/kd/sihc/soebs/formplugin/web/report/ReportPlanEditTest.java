/*
 * Tests saving and deleting a report plan opened from the plan config page inside the cadre file
 * report. A new plan takes the current user as person and the type parameter as type. Save refuses
 * a name another plan already uses. After a save, the config page caches and refreshes the new id,
 * and the report selects it. Delete removes that cached selection.
 */
package kd.sihc.soebs.formplugin.web.report;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class ReportPlanEditTest {
    /**
     * Base arguments: the report plan data, plan type 1, and two parent pages, the report and the
     * config page with reportClassifyId 9.
     */
    private static final String[] OPEN = {"soebs_reportplan", ReportPlanEdit.class.getName(),
        "--data", "src/test/resources/report/reportplan.json", "--param", "type=\"1\"",
        "--parent", "soebs_cadrefilereport", "--parent", "soebs_reportplanconfig={\"reportClassifyId\":9}"};

    private static List<String> run(String... more) throws Exception {
        // Appends the extra arguments after OPEN in one array, keeping the base options ahead of
        // the actions.
        String[] args = new String[OPEN.length + more.length];
        System.arraycopy(OPEN, 0, args, 0, OPEN.length);
        System.arraycopy(more, 0, args, OPEN.length, more.length);
        return FormHost.run(args);
    }

    @Test
    void newPlanTakesItsDefaultsRefusesATakenNameAndAfterSaveReselectsThePlan() throws Exception {
        // User 7 is current. The first name is taken by an existing plan, and the second is free.
        List<String> out = run("--user", "7", "set:name=干部花名册", "op:save", "set:name=新方案", "op:save");
        assertTrue(out.contains("[soebs_reportplan] setValue person=7"));
        assertTrue(out.contains("[soebs_reportplan] setValue type=1"));
        int refused = out.indexOf("[soebs_reportplan] tip 方案名称重复，请重新输入。");
        // refused > 0 also rules out -1, the result when the tip is missing. The cancel comes two
        // lines after the tip.
        assertTrue(refused > 0 && out.get(refused + 2).equals("[soebs_reportplan] op save cancelled"));
        // A successful save writes the new id 1000001 to the config page's cache_selectid, shows
        // success there, refreshes it, and sets the report's report field to the same id.
        assertTrue(out.contains("[soebs_reportplanconfig] pageCache cache_selectid=1000001"));
        assertTrue(out.contains("[soebs_reportplanconfig] success 保存成功。"));
        assertTrue(out.contains("[soebs_reportplanconfig] op refresh ok"));
        assertTrue(out.contains("[soebs_cadrefilereport] setValue report=1000001"));
        // The saved record keeps person 7 and type 1, and subtype 9 comes from the config page's
        // reportClassifyId.
        assertTrue(out.get(out.size() - 1).matches("save soebs_reportplan .*person=7, type=1, name=新方案, subtype=9, id=1000001}"));
    }

    @Test
    void aLoadedPlanSavedUnderItsOwnNameIsNoDuplicate() throws Exception {
        // Plan 1 already holds its own name, so the duplicate check has to exclude the plan being
        // saved.
        List<String> out = run("--pk", "1", "op:save");
        assertFalse(out.contains("[soebs_reportplan] tip 方案名称重复，请重新输入。"));
        // A loaded plan keeps its stored person; the current user is not written into it.
        assertFalse(out.contains("[soebs_reportplan] setValue person=1"));
        assertTrue(out.contains("[soebs_reportplan] op save ok"));
    }

    @Test
    void deleteDropsTheSelectedPlanOfTheParentList() throws Exception {
        List<String> out = run("--pk", "1", "op:delete");
        assertTrue(out.contains("[soebs_reportplanconfig] success 删除成功"));
        // The config page's cached selection is removed along with the record.
        assertTrue(out.contains("[soebs_reportplanconfig] pageCache remove cache_selectid"));
        assertTrue(out.contains("delete soebs_reportplan id=1"));
    }

    @Test
    void aPlanSavedFromAReportWithNoParentOfItsOwnEndsWithoutError() throws Exception {
        // Only the report parent is given, so there is no config page to cache or refresh. The
        // save still ends with a form action sent to the report.
        List<String> out = FormHost.run("soebs_reportplan", ReportPlanEdit.class.getName(),
            "--data", "src/test/resources/report/reportplan.json", "--param", "type=\"1\"",
            "--parent", "soebs_cadrefilereport", "set:name=新方案", "op:save");
        assertTrue(out.contains("[soebs_reportplan] sendFormAction soebs_cadrefilereport"));
        assertFalse(out.stream().anyMatch(l -> l.startsWith("exception")));
        // The name is followed directly by the id, so no subtype is saved when no reportClassifyId
        // is passed.
        assertTrue(out.get(out.size() - 1).matches("save soebs_reportplan .*name=新方案, id=1000001}"));
    }
}
