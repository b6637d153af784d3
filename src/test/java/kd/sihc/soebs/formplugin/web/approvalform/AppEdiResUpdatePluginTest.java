/*
 * Opens the resume update dialog from cadre form 7001 and checks three things: it offers the
 * system entry that differs from the form, it refuses an empty choice, and it writes the chosen
 * entry back into the form's resume.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;

import org.junit.jupiter.api.Test;

class AppEdiResUpdatePluginTest {
    @Test
    void offersTheDifferingSystemEntriesAndReturnsTheChosenOnes() throws Exception {
        // The offered entry is the 2020.01-- part-time post, busid 3102. Choosing row 0 deletes
        // form row 2 and fills row 2 again, with the start date 2020-01-01 taken from 2020.01.
        assertInOrder(AppEdiFormPluginTest.form("click:labupdate", "@soebs_appediresupdate:rows:entryentity=",
                "@soebs_appediresupdate:op:determine", "@soebs_appediresupdate:rows:entryentity=0",
                "@soebs_appediresupdate:op:determine"),
                "[soebs_appediresupdate] setValue time[0]=2020.01--",
                "[soebs_appediresupdate] setValue concontent[0]=集团公司审计委员会委员",
                "[soebs_appediresupdate] setValue contypetext[0]=任职经历（兼职任职）",
                "[soebs_appediresupdate] setValue busid[0]=3102",
                "[soebs_appediresupdate] entryentity selectRows [0] focus 0",
                "[soebs_appediresupdate] tip 请至少选择一条数据。",
                "[soebs_appediresupdate] close",
                "[soebs_appediform] deleteEntryRows conentryentity [2]",
                "[soebs_appediform] setValue constartdate[2]=2020-01-01",
                "[soebs_appediform] setValue concontent[2]=集团公司审计委员会委员",
                "[soebs_appediform] op modificationdo ok");
    }
}
