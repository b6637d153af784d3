/*
 * Runs the print plugin for one record with template tpl01 and checks two things: the frame points
 * at the print download, and the generated PDF is stored as a file.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;

import org.junit.jupiter.api.Test;

import host.FormHost;

class AppFileVerPrintPluginTest {
    @Test
    void printsTheRecordIntoTheFrame() throws Exception {
        // The iframe URL carries the same task and attachment ids as the stored path
        // /print/1000001/1000002.pdf, and the file content is compared as a whole string.
        assertInOrder(FormHost.run("soebs_appfileverprint", AppFileVerPrintPlugin.class.getName(),
                "--param", "pkid=1832740956953137152", "--param", "printfid=\"tpl01\""),
                "[soebs_appfileverprint] iframeap src http://localhost/ierp/api/print/download.do?taskId=1000001&attachId=1000002",
                "-- store changes --",
                "save file {path=/print/1000001/1000002.pdf, content=dGVtcGxhdGUgdHBsMDEgcmVjb3JkcyBbMTgzMjc0MDk1Njk1MzEzNzE1Ml0K, id=1000003}");
    }
}
