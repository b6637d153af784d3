/*
 * Runs the list's import op, then the upload box, then the confirm dialog, checking both choices
 * offered when the uploaded file matches an existing approval form.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;

import org.junit.jupiter.api.Test;

class ImportConfirmPluginTest {
    private static final String[] IMPORT = {"op:import",
        "@soebs_importappedibox:upload:attachmentpanelap=src/test/resources/approvalform/孙七_0003.lrmx", "@soebs_importappedibox:op:btn_enter"};

    @Test
    void aMatchedFormIsImportedOnlyOrAfterSavingAVersion() throws Exception {
        // The tip shows the file's name and number separated by a space rather than the underscore
        // in the file name.
        String tip = "“孙七 0003”已匹配到干部档案关联的干部任免审批表，导入成功后会自动更新干部任免审批表信息，请选择要执行的操作？";
        // btn_import returns only the operate key to the parent, and the parent reports a plain
        // import.
        assertInOrder(AppEdiFormListPluginTest.list(IMPORT[0], IMPORT[1], IMPORT[2], "@soebs_importconfirm:op:btn_import"),
                "[soebs_importconfirm] setValue confirmtip=" + tip, "[soebs_importconfirm] returnDataToParent {operateKey=btn_import}",
                "[soebs_appediform] success 导入成功。");
        // btn_saveandimport first opens the version form modally. The version name entered there
        // travels back with the generated number AFV0001, and the store then saves the form under
        // that name with datavertype 2.
        assertInOrder(AppEdiFormListPluginTest.list(IMPORT[0], IMPORT[1], IMPORT[2], "@soebs_importconfirm:op:btn_saveandimport",
                "@soebs_appediplafile:set:name=导入前", "@soebs_appediplafile:op:plafiledo"),
                "[soebs_importconfirm] showForm soebs_appediplafile Modal ADDNEW",
                "[soebs_importconfirm] returnDataToParent {name=导入前, number=AFV0001, description=null, operateKey=btn_saveandimport}",
                "[soebs_appediform] success 保存版本并导入成功。", "-- store changes --",
                "save soebs_appediform {modfieldjson=, createtime=2023-11-01, cadrefileid=#5002, org=#101, personnum=0003, employee=#3003, "
                        + "username=孙七, birthdate=null, gender=男, curposition=处长, resource=0, persource=0, datavertype=2, name=导入前, "
                        + "number=AFV0001, description=null, id=1000001}");
    }
}
