/*
 * Opens a reserve-cadre file's attachment list from the list's attachment-count link, and checks
 * the rows by type, a missing file and a preview.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.attachment;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;
import kd.sihc.soebs.formplugin.web.bakcadre.BakCadreListPlugin;

class AttachmentFormPluginTest {
    @Test
    void attachmentsByTypePreviewAndOneWhoseFileIsGone() throws Exception {
        // Row 1's link runs before row 0's so that both outcomes are seen.
        List<String> out = FormHost.run("soebs_bakcadrefilelist", BakCadreListPlugin.class.getName(), "--bill", "soebs_bakcadrefile",
            "--data", "src/test/resources/bakcadre/bakcadre.json", "--form", "soebs_attachmentlist=" + AttachmentFormPlugin.class.getName(),
            "hyperlink:attanum@0", "@soebs_attachmentlist:gridlink:attname@1", "@soebs_attachmentlist:gridlink:attname@0");
        // The list opens with paramType 2 for file 3000000001 and fills one row per attachment
        // with its type. Row 1's file is gone, so it only shows a tip, while row 0 previews from
        // its stored path.
        assertInOrder(out, "[soebs_bakcadrefilelist] showForm soebs_attachmentlist Modal ADDNEW {\"paramType\":\"2\",\"id\":3000000001}",
            "[soebs_attachmentlist] setValue attachtype[0]=任职方案报告",
            "[soebs_attachmentlist] setValue attname[0]=a.pdf",
            "[soebs_attachmentlist] setValue attachtype[1]=民主测评",
            "[soebs_attachmentlist] tip 附件已不存在。",
            "[soebs_attachmentlist] previewAttachment a.pdf /att/a.pdf");
    }
}
