/*
 * Runs the rotation-info edit form in form mode for record 801 on the backup-file page, with the
 * common attribute plugin and the field-group view plugin attached together. The plan relabels,
 * hides and requires fields, and a save needs both attachment panels. Leaving an edit without
 * saving cancels the close and restores the field to its value before the first edit since the
 * last save. After a save the form returns to view.
 */
package kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;
import static kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage.ERManFileCommonAttListTplReformListPluginTest.DATA;
import static kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage.ERManFileCommonAttListTplReformListPluginTest.FILE_INFO;
import static kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage.ERManFileCommonAttListTplReformListPluginTest.fileInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class ERManFileCommonAttPluginTest {
    /** Rotation record 801 shown in form mode on the backup cadre page, with the given actions. */
    private static List<String> runInFormMode(String... actions) throws Exception {
        // Both plugin class names go in one comma-separated argument, so they attach to the same
        // form.
        List<String> args = new ArrayList<>(Arrays.asList("soebs_rotationinfo_ly", ERManFileCommonAttPlugin.class.getName() + ","
                + ERManFileCommonFieldGroupViewPlugin.class.getName(), "--data", DATA, "--pk", "801", "--param", "showType=form",
                "--param", "fileview=\"11\"", "--param", "entity=soebs_bakcadrefile", "--param", "fileId=501",
                "--parent", FILE_INFO, "--model", fileInfo("{\"employee\":{\"id\":7001}}")));
        args.addAll(Arrays.asList(actions));
        return FormHost.run(args.toArray(new String[0]));
    }

    @Test
    void formModeAppliesThePlanAndChecksRequiredAttachments() throws Exception {
        // The first save, without attachments, is refused with the required-attachment tip. After
        // both uploads the save goes through and the form returns to VIEW.
        assertInOrder(runInFormMode("op:modify", "set:adminorgtext=新单位", "close", "confirm:closeCancelBack=Yes", "op:save",
                "upload:attachmentpanel=a.pdf", "upload:certpanel=b.pdf", "op:save"),
                "[soebs_rotationinfo_ly] updateControlMetadata adminorg {\"caption\":\"轮岗单位\"}",
                "[soebs_rotationinfo_ly] setVisible false [company]", "[soebs_rotationinfo_ly] rotunittype setMustInput true",
                "[soebs_rotationinfo_ly] setVisible false [flexpanel_fieldgroup1]", "[soebs_rotationinfo_ly] setStatus EDIT",
                "[soebs_rotationinfo_ly] close cancelled", "[soebs_rotationinfo_ly] setValue adminorgtext=null",
                "[soebs_rotationinfo_ly] tip 请按要求填写“轮岗材料”、“证明材料”。", "[soebs_rotationinfo_ly] op save cancelled",
                "[soebs_rotationinfo_ly] op save ok", "[soebs_rotationinfo_ly] setStatus VIEW");
    }

    @Test
    void exitWithoutSavingRestoresTheValueBeforeTheFirstEditSinceTheLastSave() throws Exception {
        // Edits A then B are undone to null, the value at load. After A is saved, editing to B and
        // leaving restores A, not null.
        assertInOrder(runInFormMode("op:modify", "set:adminorgtext=A", "set:adminorgtext=B", "close", "confirm:closeCancelBack=Yes",
                "get:adminorgtext",
                "op:modify", "set:adminorgtext=A", "upload:attachmentpanel=a.pdf", "upload:certpanel=b.pdf", "op:save",
                "op:modify", "set:adminorgtext=B", "close", "confirm:closeCancelBack=Yes", "get:adminorgtext"),
                "[soebs_rotationinfo_ly] setValue adminorgtext=B", "[soebs_rotationinfo_ly] setValue adminorgtext=null",
                "[soebs_rotationinfo_ly] value adminorgtext=null", "[soebs_rotationinfo_ly] op save ok",
                "[soebs_rotationinfo_ly] setValue adminorgtext=B", "[soebs_rotationinfo_ly] setValue adminorgtext=A",
                "[soebs_rotationinfo_ly] value adminorgtext=A");
    }
}
