/*
 * Covers the résumé preview's two paths. A record with a stored PDF is shown straight through the
 * attachment preview with the session's CSRF value. Otherwise the résumé is printed with the given
 * template to a PDF task, and that task's download fills the iframe.
 */
package kd.sihc.soebs.formplugin.web.cadrecv;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;

import org.junit.jupiter.api.Test;

import host.FormHost;

class CadreResumePrintfPluginTest {
    @Test
    void storedPdfIsPreviewedElseTheResumeIsPrinted() throws Exception {
        assertInOrder(FormHost.run("soebs_cadresumepreview", CadreResumePrintfPlugin.class.getName(), "--data", CadreCVBillEditTest.DATA,
                "--param", "pkid=8000000000002"),
            "[soebs_cadresumepreview] iframeap src http://localhost/ierp/attachment/preview.do?path=/t/a.pdf&kd_cs_ticket=csrf-session1");
        // The task and attachment ids in the iframe link are those returned by the print call.
        assertInOrder(FormHost.run("soebs_cadresumepreview", CadreResumePrintfPlugin.class.getName(), "--data", CadreCVBillEditTest.DATA,
                "--param", "pkid=8000000000001", "--param", "printfid=\"3W6E4CQL7AST\""),
            "print tpl 3W6E4CQL7AST pks [8000000000001] pdf -> task 1000001",
            "[soebs_cadresumepreview] iframeap src http://localhost/ierp/api/print/download.do?taskId=1000001&attachId=1000002");
    }
}
