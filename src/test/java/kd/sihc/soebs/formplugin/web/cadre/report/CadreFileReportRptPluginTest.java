/*
 * Runs the cadre roster report against the roster data and checks query validation, the column
 * layout, the listed rows and the forms and filters it opens. DATA and rows() are shared with the
 * snapshot report test. rows() picks out the grid row lines so tests can count and read them.
 */
package kd.sihc.soebs.formplugin.web.cadre.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import host.FormHost;

class CadreFileReportRptPluginTest {
    static final String DATA = "src/test/resources/cadre/report/roster.json";
    private static final String FORM = "soebs_cadrefilereport";

    /**
     * Keeps only the row lines, in output order, so index 0 is the first rendered row.
     */
    static List<String> rows(List<String> lines) {
        return lines.stream().filter(l -> l.contains("reportlistap row ")).collect(Collectors.toList());
    }

    @Test
    void rosterNeedsDateAndPlanThenListsCadresInForceMergedSortedWithAge() throws Exception {
        // The preview form is registered so the row 0 hyperlink opens a real plugin. The first
        // query, run with a null date, must be refused with the tip before the date and plan 7001
        // are set.
        List<String> out = FormHost.run(FORM, CadreFileReportRptPlugin.class.getName(), "--data", DATA,
                "--form", "soebs_previewappform_repo=" + PreviewAppEdiFormFormPlugin.class.getName(),
                "set:date=null", "query", "set:date=2024-06-30", "set:report={\"id\":7001}", "query",
                "hyperlink:operatecolumn@0", "click:reportvectorap", "f7:report");
        assertTrue(out.contains("[soebs_cadrefilereport] tip 请按要求填写“查询日期”、“显示方案”。"));
        // Age is typed integer and the job column is 450px wide with tips. The id column is hidden
        // but still carried in each row.
        assertTrue(out.contains("[soebs_cadrefilereport] reportlistap columns [employee.name 姓名, employee.empnumber 工号, "
                + "age 年龄 integer, adminorg.name 所在单位, job.information 职务信息 450px tip, id id hidden]"));
        // 王五's relation ended before the date; 赵六's org is not granted; 张三's two posts (one also
        // on the roster relation) merge into one row, sorted after 李四 by usersortnum.
        assertEquals(2, rows(out).size());
        assertTrue(rows(out).get(0).endsWith("row 0 employee.name=李四 | employee.empnumber=E002 | age=48 | "
                + "adminorg.name=总部 | job.information=分公司财务部经理 | id=3002 | operatecolumn=查看任免审批表"));
        assertTrue(rows(out).get(1).contains("age=44 | adminorg.name=总部 | job.information=总公司人力资源部部长；总公司党委办公室主任 | id=3001"));
        // The count label matches the two rows. The hyperlink on row 0 passes that row's id 3002
        // as cadreFileId.
        assertTrue(out.contains("[soebs_cadrefilereport] labelap setText 共2条"));
        assertTrue(out.contains("[soebs_cadrefilereport] showForm soebs_previewappform_repo Modal ADDNEW {\"cadreFileId\":\"3002\"}"));
        // The vector icon opens plan 7001's config in modify mode with type 1. The plan F7 is
        // limited to type 1 and to preset plans or those of person 1.
        assertTrue(out.contains("[soebs_cadrefilereport] showForm soebs_reportplanconfig PageDrawer ADDNEW "
                + "{\"op_type\":\"modify\",\"id\":7001,\"type\":\"1\"}"));
        assertTrue(out.contains("[soebs_cadrefilereport] f7 report filters [type = 1 and (issyspreset = true or (person = 1))]"));
    }

    @Test
    void filterGridConditionsAreTypedAndBaseDataIdsNarrowTheRows() throws Exception {
        // The two conditions are set before successive queries. The date condition alone keeps one
        // row, and adding the company id condition narrows the result to none, so the conditions
        // act together.
        List<String> out = FormHost.run(FORM, CadreFileReportRptPlugin.class.getName(), "--data", DATA,
                "set:date=2024-06-30", "set:report={\"id\":7001}",
                "condition:filtergridap=beginservicedate >= 2000-01-01", "query",
                "condition:filtergridap=hrpi_appointremoverel.company ids 608", "query");
        List<String> rows = rows(out);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).contains("employee.name=张三"));
        // 608 is only 李四's roster company, and 李四 started work before 2000.
        assertTrue(out.get(out.size() - 2).endsWith("labelap setText 共0条"));
    }
}
