/*
 * Tests the cadre approval form list, AppEdiFormListPlugin, with its import and archive dialogs
 * wired in. The helper list builds the host arguments and shownForms pulls form ids from the
 * printed rows. One run chains the filter setup, a selection, two exports, an LRMX import, a
 * filter and the opening of a row, then checks the printed steps in order, which rows were listed
 * and what the import saved. A second run as user 2 checks that the hyperlink on a form outside
 * that user's query orgs is refused.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class AppEdiFormListPluginTest {
    /**
     * Package prefix for naming the list plugin and its dialog plugins by string.
     */
    static final String P = "kd.sihc.soebs.formplugin.web.approvalform.";

    /** The cadre forms' list as the record menu opens it, with the import dialogs. */
    static List<String> list(String... actions) throws Exception {
        // Each --form pair maps a dialog form id to the plugin loaded when that form opens. formId
        // and resource are passed as quoted JSON strings.
        List<String> args = new ArrayList<>(Arrays.asList("soebs_appediform", P + "AppEdiFormListPlugin", "--data",
                AppEdiFormPluginTest.DATA, "--param", "formId=\"soebs_appediform\"", "--param", "resource=\"0\"",
                "--form", "soebs_importappedibox=" + P + "ImportAppEdiBoxPlugin",
                "--form", "soebs_importconfirm=" + P + "ImportConfirmPlugin",
                "--form", "soebs_appediplafile=" + P + "AppEdiPlaFilePlugin"));
        args.addAll(Arrays.asList(actions));
        return FormHost.run(args.toArray(new String[0]));
    }

    @Test
    void filtersExportsImportsAndOpensTheCadresForm() throws Exception {
        // 7001 and 7004 are selected for both exports. The import reads the test LRMX file, and
        // the dialog returns the username and personnum carried in its file name, 张三 and 0001.
        List<String> out = list("filterinit", "filtercolumn:manageorg.name", "select:7001,7004", "op:exportlrmxlist", "op:exportwordlist",
                "op:import", "@soebs_importappedibox:upload:attachmentpanelap=src/test/resources/approvalform/张三_0001.lrmx",
                "@soebs_importappedibox:op:btn_enter", "filter", "hyperlink:cadrefileid_person_name@0");
        // exportlrmxlist ends in the licence refusal dialog while exportwordlist still downloads a
        // zip. The filter line shows the fixed conditions resource = 0 and datavertype != 2,
        // newest first. The manageorg.name column defaults to org 100, chosen from ids 100 and
        // 101.
        assertInOrder(out, "[soebs_appediform] column picturefield fixed", "[soebs_appediform] column username fixed",
                "[soebs_appediform] filterColumn org.name default ", "[soebs_appediform] filterColumn manageorg.name default 100",
                "[soebs_appediform] filterColumn manageorg.name [id in [100, 101]]", "[soebs_appediform] option {name=集团, id=100}",
                "[soebs_appediform] showForm soebs_certverifynotice Modal ADDNEW {\"certMsgTop\":\"导出任免审批表：许可校验未通过。\",\"certMsgPersons\":\"张三\"}",
                "[soebs_appediform] download /soebs/appointeditor/appediform_docx.zip",
                "[soebs_importappedibox] returnDataToParent {name=张三_0001.lrmx, personnum=0001, url=src/test/resources/approvalform/张三_0001.lrmx, username=张三}",
                "[soebs_appediform] success 导入成功。", "[soebs_appediform] op refresh ok",
                "[soebs_appediform] filter [resource = 0, datavertype != 2] order by createtime desc",
                "[soebs_appediform] showForm soebs_appediform MainNewTabPage pk=7001 ADDNEW page=root_soebs_soebs_appediform_7001 {\"fileId\":7001,\"page_resource\":\"2\"}");
        // Only the cadres' current forms: no version (7004), form in process (7002, 7005, 7006, 7008) or outsider's form (7003).
        assertEquals(Arrays.asList("7001", "7007"), shownForms(out, "soebs_appediform"));
        // The LRMX file's data goes into the cadre's form.
        assertTrue(out.stream().anyMatch(line -> line.startsWith("save soebs_appediform {") && line.contains("id=7001")
                && line.contains("proposition=集团公司副总经理") && line.contains("picturefield=/soebs/appediform/photo/0001.jpg")
                && line.contains("concontent=某会计师事务所审计员")));
        // User 2 queries only org 101, so the cadre's form (org 100) is refused.
        List<String> refused = new ArrayList<>(Arrays.asList("--user", "2", "filter", "hyperlink:cadrefileid_person_name@0"));
        // Same list, with --user 2 placed before the actions. The row-0 hyperlink must give the
        // data-changed error instead of opening the form.
        assertInOrder(list(refused.toArray(new String[0])), "[soebs_appediform] error 数据已发生变化，请重新操作。");
    }

    /** The ids of the approval forms (700x) in the rows a list of this form shows. */
    static List<String> shownForms(List<String> out, String formId) {
        List<String> ids = new ArrayList<>();
        // Only lines printed as rows of formId count, so rows of other forms in the same run are
        // ignored.
        out.stream().filter(line -> line.startsWith("[" + formId + "] row ")).forEach(line -> {
            // \b before id= means a field such as cadrefileid=5001 does not match, because there
            // is no word boundary inside "fileid". The trailing \b rejects longer numbers such as
            // 70012.
            java.util.regex.Matcher id = java.util.regex.Pattern.compile("\\bid=(700\\d)\\b").matcher(line);
            // Only the first match in each row is taken, and a row with no 700x id adds nothing;
            // e.g. "... cadrefileid=5001, id=7001}" adds "7001".
            if (id.find()) {
                ids.add(id.group(1));
            }
        });
        return ids;
    }
}
