/*
 * Runs the outsiders' form list as user 2 and checks that export and delete are refused for lack
 * of soebs_appediform rights. It also checks that the import opens the outsider import dialog with
 * resource "2" and reports success and a refresh after the dialog closes with a value, and that a
 * row's username link opens form 7003 in a new tab.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class AppEdiFormOuterListPluginTest {
    @Test
    void gatesExportAndDeleteImportsAndOpensTheOutsidersForm() throws Exception {
        // The dialog is closed twice, first with empty return data and then with 1; the success
        // and refresh lines are expected after the second close.
        List<String> out = FormHost.run("soebs_outerappediform", AppEdiFormOuterListPlugin.class.getName(),
                "--data", AppEdiFormPluginTest.DATA, "--user", "2", "select:7003", "op:exportlrmxlist", "op:delete",
                "op:importouter", "closed:importouter=", "closed:importouter=1", "filter", "hyperlink:username@0");
        // The refused export must also print a cancelled line. The tab opened from the hyperlink
        // must come before the store-changes marker.
        assertInOrder(out,
                "[soebs_outerappediform] error 无“soebs_appediform”的“exportlrmxlist”权限，请联系管理员。",
                "[soebs_outerappediform] op exportlrmxlist cancelled",
                "[soebs_outerappediform] error 无“soebs_appediform”的“delete”权限，请联系管理员。",
                "[soebs_outerappediform] showForm soebs_importouterperson Modal ADDNEW {\"resource\":\"2\"}",
                "> closed:importouter=", "> closed:importouter=1", "[soebs_outerappediform] success 导入成功。",
                "[soebs_outerappediform] op refresh ok",
                "[soebs_outerappediform] showForm soebs_outerappediform MainNewTabPage pk=7003 ADDNEW page=root_soebs_soebs_outerappediform_7003 {\"resource\":\"2\"}",
                "-- store changes --");
        // Only the outsiders' current forms: no cadre's form.
        assertEquals(Arrays.asList("7003"), AppEdiFormListPluginTest.shownForms(out, "soebs_outerappediform"));
    }
}
