/*
 * Runs the report of cadres who left within a date range, reusing the roster data and the row
 * filter from the roster report test. A query without a plan is refused. With a range and plan
 * 7002 set, the rows follow the plan's sort rule. The plan config, the plan F7 and the filter grid
 * F7 all carry type 2 or the range end.
 */
package kd.sihc.soebs.formplugin.web.cadre.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class CadreFileSnapReportRptPluginTest {
    @Test
    void snapshotReportNeedsPlanThenListsCadresWhoLeftInRangeBySortRule() throws Exception {
        // The first query runs before any field is set, and its tip names only the plan.
        List<String> out = FormHost.run("soebs_cadrefilesnapreport", CadreFileSnapReportRptPlugin.class.getName(),
                "--data", CadreFileReportRptPluginTest.DATA, "query",
                "set:begindate=2024-06-01", "set:enddate=2024-06-30", "set:report={\"id\":7002}", "query",
                "click:reportvectorap", "f7:report", "filterf7:filtergridap=adminorg");
        assertTrue(out.contains("[soebs_cadrefilesnapreport] tip 请按要求填写“显示方案”。"));
        List<String> rows = CadreFileReportRptPluginTest.rows(out);
        // 孙八 left before the range; the sort rule orders by quitdate desc.
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).endsWith("row 0 employee.name=王五 | age=60 | quittype.name=退休 | job.information=总公司办公室主任 | id=4001"));
        assertTrue(rows.get(1).endsWith("row 1 employee.name=钱七 | age=53 | quittype.name=调出 | "
                + "job.information=总公司财务部经理；分公司审计部主任 | id=4002"));
        // Only the name, age and id columns are offered for list filtering.
        assertTrue(out.contains("[soebs_cadrefilesnapreport] reportlistap filterable [employee.name, age, id]"));
        assertTrue(out.contains("[soebs_cadrefilesnapreport] labelap setText 共2条"));
        assertTrue(out.contains("[soebs_cadrefilesnapreport] showForm soebs_reportplanconfig PageDrawer ADDNEW "
                + "{\"op_type\":\"modify\",\"id\":7002,\"type\":\"2\"}"));
        assertTrue(out.contains("[soebs_cadrefilesnapreport] showForm bos_listf7 Modal ADDNEW {\"type\":\"2\"}"));
        // The adminorg F7 passes the range end as searchdate in epoch milliseconds.
        // java.sql.Date.valueOf takes midnight in the JVM default time zone, so the expected
        // number follows that zone.
        assertTrue(out.contains("[soebs_cadrefilesnapreport] filtergridap f7 adminorg ref haos_adminorghrf7 filters [] "
                + "params {\"searchdate\":" + java.sql.Date.valueOf("2024-06-30").getTime() + "}"));
    }
}
