/*
 * Runs the quit operation on the cadre-file list. With nothing selected it only shows a tip and
 * cancels; with files 5000000001 and 5000000002 selected it opens the quit dialog with both ids. A
 * dialog result that names a failed id gives a failed operation result, and an empty result gives
 * the success message. The list refreshes in both cases.
 */
package kd.sihc.soebs.formplugin.web.cadre;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class CadreQuitListPluginTest {
    private static final String L = "[soebs_cadrefile] ";

    @Test
    void quitOpensTheDialogForTheSelectedFilesAndReportsItsResult() throws Exception {
        List<String> out = FormHost.run("soebs_cadrefile", CadreQuitListPlugin.class.getName(), "--data", CadreFileListPluginTest.DATA,
                "op:quit", "select:5000000001,5000000002", "op:quit", "closed:soebs_cadrequit=result:5000000002=仍有在途任免",
                "closed:soebs_cadrequit=result:");
        assertInOrder(out, L + "tip 请选择要执行的数据。", L + "op quit cancelled",
                L + "showForm soebs_cadrequit Modal ADDNEW {\"cadreFileId\":[5000000001,5000000002]}",
                L + "operationResult 干部退出 OperationResult{success=false, successPkIds=[], errors=[5000000002: CF-0002 李四：仍有在途任免]}",
                L + "op refresh ok", L + "success 干部退出成功。", L + "op refresh ok");
    }
}
