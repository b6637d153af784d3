/*
 * The new and old résumé template forms each print their own template with no records to a PDF
 * task. For the new form, the download link is also checked to fill the iframe. Task numbering
 * starts afresh in each run, so both give task 1000001.
 */
package kd.sihc.soebs.formplugin.web.cadrecv;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;

import org.junit.jupiter.api.Test;

import host.FormHost;

class ResumeTemplateDownLoadSrcTest {
    @Test
    void blankNewAndOldTemplatesArePrintedForDownload() throws Exception {
        assertInOrder(FormHost.run("soebs_resumenewtpl", SetNewVersionDownLoadSrc.class.getName()),
            "print tpl 3YAY/BYUZX=A pks [] pdf -> task 1000001",
            "[soebs_resumenewtpl] iframeap src http://localhost/ierp/api/print/download.do?taskId=1000001&attachId=1000002");
        assertInOrder(FormHost.run("soebs_resumeoldtpl", SetOldVersionDownLoadSrc.class.getName()),
            "print tpl 3YAYUU243H+5 pks [] pdf -> task 1000001");
    }
}
