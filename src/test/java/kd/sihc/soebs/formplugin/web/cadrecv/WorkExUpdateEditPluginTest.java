/*
 * Opens the work experience dialog from the résumé bill, which lists the employee's HR postings,
 * and checks that confirming a choice replaces the bill's work rows. An empty selection only tips.
 * Choosing the current posting switches the bill to edit, clears its entry and writes that posting
 * as HR-sourced and up to now.
 */
package kd.sihc.soebs.formplugin.web.cadrecv;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;

import java.util.List;

import org.junit.jupiter.api.Test;

class WorkExUpdateEditPluginTest {
    private static final String DIALOG = "[soebs_workxpupdate] ";

    @Test
    void hrPostingsReplaceTheResumeWorkRows() throws Exception {
        // Row 1 is the current posting, so the bill's single row gets its start date and whitherto
        // true but no end date.
        List<String> out = CadreCVBillEditTest.run("8000000000001", "op:workxpupdate", "@soebs_workxpupdate:rows:entryentity=",
            "@soebs_workxpupdate:op:save", "@soebs_workxpupdate:rows:entryentity=1", "@soebs_workxpupdate:op:save");
        // both postings of the employee, in start order; the current one (ending 2999-12-31) has no end date
        assertInOrder(out, DIALOG + "setValue startdate[0]=2019-07-01", DIALOG + "setValue enddate[0]=2021-12-31",
            DIALOG + "setValue wworkunitposition[0]=A公司技术部工程师", DIALOG + "setValue startdate[1]=2022-01-01",
            DIALOG + "setValue enddate[1]=null", DIALOG + "setValue whitherto[1]=true", DIALOG + "setValue wworkunitposition[1]=A公司技术部经理",
            DIALOG + "entryentity selectRows [0, 1] focus 0", DIALOG + "tip 请选择要执行的数据。", DIALOG + "close",
            "[soebs_cadrecv] setStatus EDIT", "[soebs_cadrecv] deleteEntryData workexpentry",
            "[soebs_cadrecv] setValue startdate[0]=2022-01-01", "[soebs_cadrecv] setValue wworkunitposition[0]=A公司技术部经理",
            "[soebs_cadrecv] setValue workdatasource[0]=1", "[soebs_cadrecv] setValue whitherto[0]=true");
    }
}
