/*
 * Runs the version list over résumé bills and checks viewing, print preview and Word download for
 * selected versions. Viewing opens the bill read-only with save and the update buttons hidden.
 * Printing opens the preview with that version's template. Download serves the stored Word file,
 * or builds one and saves its path. A missing record cancels the print, and a second test checks
 * the Word cell of an empty section.
 */
package kd.sihc.soebs.formplugin.web.cadrecv;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class ResumeVersionListPluginTest {
    private static final String LIST = "[bos_list] ";

    @Test
    void viewPrintAndDownloadVersions() throws Exception {
        // Version 8000000000001 has no Word url, so its download builds and stores a file. Record
        // 8000000000009 is absent from the data.
        List<String> out = FormHost.run("bos_list", ResumeVersionListPlugin.class.getName(), "--bill", "soebs_cadrecv",
            "--data", CadreCVBillEditTest.DATA, "--form", "soebs_cadrecv=" + CadreCVBillEdit.class.getName(),
            "select:8000000000002", "op:viewresume", "op:printfresume", "op:downloadword",
            "select:8000000000001", "op:printfresume", "op:downloadword", "select:8000000000009", "op:printfresume");
        // The view passes the archive name as concat, and the same name feeds the preview tab
        // caption. Each page id ends with the record pk.
        assertInOrder(out, LIST + "showForm soebs_cadrecv MainNewTabPage pk=8000000000002 VIEW page=root_soebs_soebs_cadrecv_8000000000002 "
                + "{\"pkid\":8000000000002,\"buttonVisible\":false,\"concat\":\"2023年存档-张三\"}",
            "[soebs_cadrecv] setVisible false [bar_save]", "licence service verifyCertCount: refused",
            "[soebs_cadrecv] setVisible false [educationupdate, educationupdateflag, workxpupdate, workxpupdateflag, familyupdate, "
                + "familyupdateflag, socialrelationupdate, socialupdateflag, importantrelationupdate, importantupdateflag]",
            LIST + "clientCommand etCaption [\"打印预览-张三\"]",
            LIST + "showForm soebs_cadresumepreview MainNewTabPage ADDNEW page=root_soebs_soebs_cadresumepreview_8000000000002 "
                + "{\"pkid\":8000000000002,\"printfid\":\"3W5XGTAH/H/C\"}",
            LIST + "download http://localhost/ierp/attachment/download.do?path=/soebs/cadrecv/8000000000002.docx",
            LIST + "showForm soebs_cadresumepreview MainNewTabPage ADDNEW page=root_soebs_soebs_cadresumepreview_8000000000001 "
                + "{\"pkid\":8000000000001,\"printfid\":\"3W6E4CQL7AST\"}",
            LIST + "download http://localhost/ierp/attachment/download.do?path=/soebs/cadrecv/8000000000001.docx",
            LIST + "error 数据已不存在，请刷新页面。", LIST + "op printfresume cancelled", "-- store changes --");
        // the made Word's url is stored on the version that had none
        String saved = out.get(out.size() - 2);
        // After the store-change marker, the file save is third from last and the bill save second
        // from last.
        assertTrue(out.get(out.size() - 3).startsWith("save file {path=/soebs/cadrecv/8000000000001.docx, content="), out.get(out.size() - 3));
        assertTrue(saved.startsWith("save soebs_cadrecv {") && saved.contains("wordurl=/soebs/cadrecv/8000000000001.docx"), saved);
    }

    @Test
    void anEmptySectionGivesAnEmptyWordCell() throws Exception {
        // Record 8000000000003 has an empty work section, and the built file must still keep the
        // work label row with an empty cell.
        FormHost.run("bos_list", ResumeVersionListPlugin.class.getName(), "--bill", "soebs_cadrecv", "--data", CadreCVBillEditTest.DATA,
            "select:8000000000003", "op:downloadword");
        assertTrue(CadreCVBillEditTest.lastWordText().contains("工作经历\t\n"), CadreCVBillEditTest.lastWordText());
    }
}
