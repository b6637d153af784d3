/*
 * Clicking the processing flag on cadre file rows opens a tip form, which writes one content text
 * built from the file's organisation processing and reminders.
 */
package kd.sihc.soebs.formplugin.web.cadre;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class CadreFileProcessTipPluginTest {
    @Test
    void processingFlagShowsTheFilesOrganisationProcessingThenReminders() throws Exception {
        // Rows 3, 0 and 1 are clicked. Each click opens the tip with that file's id, and the tip
        // plugin sets content only for a file that has processing.
        List<String> out = FormHost.run("soebs_cadrefile", CadreFileProcessListPlugin.class.getName(), "--data",
                CadreFileListPluginTest.DATA, "--form", "soebs_processingtip=" + CadreFileProcessTipPlugin.class.getName(),
                "filter", "hyperlink:processflag@3", "hyperlink:processflag@0", "hyperlink:processflag@1");
        // Content joins the organisation processing part and the reminder part with a blank line.
        // Each part gives its type, its result when one exists, its date, an influence period in
        // months with its end date, and any opinion.
        assertInOrder(out, "[soebs_cadrefile] showForm soebs_processingtip Modal ADDNEW {\"id\":5000000004}",
                "[soebs_cadrefile] showForm soebs_processingtip Modal ADDNEW {\"id\":5000000001}",
                "[soebs_processingtip] setValue content=组织处理：组织调整，处理结果：调整职务，处理日期：2024-03-01，影响期：12个月（至2025-03-01），"
                        + "处理意见：调离原岗位\n\n提醒函询诫勉：函询，处理日期：2024-05-10，影响期：6个月（至2024-11-10），处理意见：书面说明",
                // 李四's processing has no result: none is told
                "[soebs_processingtip] setValue content=组织处理：组织调整，处理日期：2024-04-01，影响期：3个月（至2024-07-01）");
        // the file of 孙七 has no processing: nothing is set
        assertTrue(out.stream().filter(l -> l.startsWith("[soebs_processingtip] setValue")).count() == 2);
    }
}
