/*
 * Imports an outside person's lrmx file through the outsider dialog and checks each refusal, then
 * a full save. The refusals cover a bad or incomplete file, an insider, a person who already has
 * an effective outsider form, and a person still in process.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class ImportOuterAppEdiFormPluginTest {
    /**
     * The first save runs before any upload, which shows the missing-attachment tip. The file is
     * then uploaded, the phone is set and the form is saved again.
     */
    private static String[] importFile(String file) {
        return new String[]{"soebs_importouterperson", ImportOuterAppEdiFormPlugin.class.getName(), "--data", AppEdiFormPluginTest.DATA,
            "--parent", "soebs_outerappediform", "op:save", "upload:attachmentpanelap=src/test/resources/approvalform/" + file,
            "set:phone=13800000000", "op:save"};
    }

    @Test
    void importsAnOutsiderUnlessRefused() throws Exception {
        // For this file, the org default is set on open, and the first save is refused for lack of
        // an attachment. After the upload, the ID number is rejected and the name is filled in.
        // The second save then asks for the missing name or ID number.
        assertInOrder(FormHost.run(importFile("李四_0009.lrmx")), "[soebs_importouterperson] setValue org=100000",
                "[soebs_importouterperson] tip 请上传任免审批表附件。",
                "[soebs_importouterperson] tip 身份证号格式有误，请修改lrmx附件的身份证号后，重新上传。",
                "[soebs_importouterperson] setValue name=李四",
                "[soebs_importouterperson] tip 请在lrmx附件中补充“姓名或身份证号”，重新导入。");
        // Each of these three files is refused on the second save with its own reason.
        assertInOrder(FormHost.run(importFile("张三_0001.lrmx")), "[soebs_importouterperson] tip “张三”已是内部人员，无法导入外部人员任免审批表。");
        assertInOrder(FormHost.run(importFile("outsider.lrmx")), "[soebs_importouterperson] tip “王五”已存在生效的外部人员任免审批表，无法重复导入。");
        assertInOrder(FormHost.run(importFile("inprocess.lrmx")), "[soebs_importouterperson] tip “钱八”正在任免流程中，无法导入。");
        // A valid new outsider gets the ID number from the file. The save succeeds, 1 is returned
        // to the parent, the dialog closes, and the store records the dialog's fields.
        List<String> out = FormHost.run(importFile("newoutsider.lrmx"));
        assertInOrder(out, "[soebs_importouterperson] setValue idnumber=11010119880808001X",
                "[soebs_importouterperson] op save ok", "[soebs_importouterperson] returnDataToParent 1",
                "[soebs_importouterperson] close", "-- store changes --",
                "save soebs_importouterperson {org=100000, idnumber=11010119880808001X, name=周九, phone=13800000000, id=1000007}");
        // the save makes the outsider's form from the file's person and the dialog's fields
        assertTrue(out.stream().anyMatch(line -> line.startsWith("save soebs_appediform {resource=2, persource=1, datastatus=1, org=100000")
                && line.contains("phone=13800000000, personnum=null, username=周九") && line.contains("idcard=11010119880808001X")
                && line.contains("concontent=集团公司财务部处长") && line.contains("menname=张大")));
    }
}
