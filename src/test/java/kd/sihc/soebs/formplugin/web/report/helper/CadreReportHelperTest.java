/*
 * Runs the cadre file report plugin over the roster data to check what the report helper sets up.
 * It covers the filter grid's field keys, the column captions, the org F7 for the appointment
 * department, and the row count label. The org F7 is opened from the filter grid, then a date and
 * plan 7001 are set before the query runs.
 */
package kd.sihc.soebs.formplugin.web.report.helper;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;
import kd.sihc.soebs.formplugin.web.cadre.report.CadreFileReportRptPlugin;

class CadreReportHelperTest {
    @Test
    void reportFiltersGetQueryFieldsCaptionsOrgStructureAndRowCount() throws Exception {
        // Actions run in order: the org F7 on the appointment department field, the date and
        // report plan values, then the query that prints the count.
        List<String> out = FormHost.run("soebs_cadrefilereport", CadreFileReportRptPlugin.class.getName(),
                "--data", "src/test/resources/cadre/report/roster.json",
                "filterf7:filtergridap=hrpi_appointremoverel.adminorg", "set:date=2024-06-30", "set:report={\"id\":7001}", "query");
        // Sort numbers, org sort code and roster relation fields are not offered.
        assertTrue(out.contains("[soebs_cadrefilereport] filtergridap setFilterFieldKeys [id, employee.name, employee.empnumber, "
                + "gender.name, birthday, age, beginservicedate, adminorg.name, cadrecategory.name, hrpi_appointremoverel.adminorg.name, "
                + "hrpi_appointremoverel.company.name, hrpi_appointremoverel.position.name, job.information, "
                + "hrpi_pereduexp.education.name, hrpi_pereduexp.graduateschool, hrpi_pereduexp.gradutiondate]"));
        // The company column moves before the department column.
        assertTrue(out.stream().anyMatch(l -> l.contains("cadrecategory.name:干部类别, hrpi_appointremoverel.company.name:任职公司, "
                + "hrpi_appointremoverel.adminorg.name:任职部门, hrpi_appointremoverel.position.name:任职岗位")));
        // The org picker is limited to the granted org 10 and its structure number.
        assertTrue(out.stream().anyMatch(l -> l.contains("f7 hrpi_appointremoverel.adminorg ref haos_adminorghrf7 "
                + "filters [id in [10] and (id is not null)] params {\"bizQFilterKey\":\"structlongnumber = 01!02\"")));
        // 共2条 is the count of rows the query returned from the roster data.
        assertTrue(out.contains("[soebs_cadrefilereport] labelap setText 共2条"));
    }
}
