/*
 * Opens the education update dialog from the résumé bill and checks the HR rows it offers and what
 * a confirmed choice does. Saving with no rows selected only tips. Selecting the second row closes
 * the dialog, and the bill replaces all its education rows with that one, marked as HR-sourced.
 */
package kd.sihc.soebs.formplugin.web.cadrecv;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;

import java.util.List;

import org.junit.jupiter.api.Test;

class EducationUpdateEditPluginTest {
    private static final String DIALOG = "[soebs_educationupdate] ";

    @Test
    void hrEducationReplacesTheResumeEducationRows() throws Exception {
        List<String> out = CadreCVBillEditTest.run("8000000000001", "op:educationupdate", "@soebs_educationupdate:rows:entryentity=",
            "@soebs_educationupdate:op:save", "@soebs_educationupdate:rows:entryentity=1", "@soebs_educationupdate:op:save");
        // The open params carry the résumé's current education both as display text and as a JSON
        // entry list, together with the employee id.
        assertInOrder(out, "[soebs_cadrecv] showForm soebs_educationupdate Modal ADDNEW {\"educationWord\":[\"2015.09-2019.06 X大学计算机系\"],"
                + "\"employee\":2000000000001,\"resumeviewconf\":\"1\",\"eduexpentry\":\"[{\\\"dataSource\\\":\\\"1\\\",\\\"endDateTime\\\":"
                + "\\\"2019.06\\\",\\\"graduation\\\":\\\"毕业\\\",\\\"sinExperience\\\":\\\"X大学计算机系\\\",\\\"startDateTime\\\":\\\"2015.09\\\","
                + "\\\"upToNow\\\":\\\"0\\\"}]\"}",
            DIALOG + "setValue admissiondate[0]=2015-09-01", DIALOG + "setValue collegedeptmajor[0]=X大学计算机系",
            DIALOG + "setValue admissiondate[1]=2019-09-01", DIALOG + "setValue collegedeptmajor[1]=X大学软件工程硕士",
            DIALOG + "entryentity selectRows [0, 1] focus 0", DIALOG + "tip 请选择要执行的数据。", DIALOG + "close",
            "[soebs_cadrecv] deleteEntryData eduexpentry", "[soebs_cadrecv] setValue admissiondate[0]=2019-09-01",
            "[soebs_cadrecv] setValue gradutiondate[0]=2022-06-01", "[soebs_cadrecv] setValue edudatasource[0]=1");
    }
}
