/*
 * Opens the family update dialog from cadre form 7001 and follows the round trip: the dialog lists
 * the family rows, refuses a save with nothing selected, then returns the chosen rows, which
 * replace the parent form's family entries.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;

import org.junit.jupiter.api.Test;

class AppEdiFamUpdatePluginTest {
    @Test
    void returnsTheChosenFamilyRowsInKinshipOrder() throws Exception {
        // Actions prefixed with @soebs_appedifamupdate: go to the dialog. Rows are chosen as 1,0,
        // yet the parent receives 张大 at row 0 and 李二 at row 1, so the returned order does not
        // follow the click order. The dialog closes only after the second determine.
        assertInOrder(AppEdiFormPluginTest.form("click:labfamupdate", "@soebs_appedifamupdate:rows:entryentity=",
                "@soebs_appedifamupdate:op:determine", "@soebs_appedifamupdate:rows:entryentity=1,0",
                "@soebs_appedifamupdate:op:determine"),
                "[soebs_appedifamupdate] setValue menname[0]=张大",
                "[soebs_appedifamupdate] setValue menname[1]=李二",
                "[soebs_appedifamupdate] setValue mempolstatus[1]=22",
                "[soebs_appedifamupdate] entryentity selectRows [0] focus 0",
                "[soebs_appedifamupdate] tip 请至少选择一条数据。",
                "[soebs_appedifamupdate] close",
                "[soebs_appediform] deleteEntryData entryentity",
                "[soebs_appediform] setValue menname[0]=张大",
                "[soebs_appediform] setValue menname[1]=李二",
                "[soebs_appediform] setValue membirthdis[1]=1957-03-01",
                "[soebs_appediform] op modificationdo ok");
    }
}
