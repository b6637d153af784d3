/*
 * Runs the résumé bill in view mode with its update dialogs and the version list mapped to their
 * plugins, so one scripted run can move from the bill into those forms. run builds the arguments
 * for a record and appends the actions. lastWordText reads back the Word file stored last. The
 * tests cover photo checks, archive, preview, versions, Word export, save validation and the entry
 * row cap.
 */
package kd.sihc.soebs.formplugin.web.cadrecv;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.Test;

import host.FormHost;
import host.Run;
import kd.bos.dataentity.entity.DynamicObject;

class CadreCVBillEditTest {
    /**
     * Shared with the other résumé tests, which load the same data.
     */
    static final String DATA = "src/test/resources/cadrecv/cadrecv.json";
    private static final String FORM = "[soebs_cadrecv] ";
    private static final String P = "kd.sihc.soebs.formplugin.web.cadrecv.";

    /**
     * Each dialog form and bos_list is mapped by name to a plugin class under P, so actions sent
     * to those forms run their plugin code.
     */
    static List<String> run(String pk, String... actions) throws Exception {
        List<String> args = new ArrayList<>(Arrays.asList("soebs_cadrecv", CadreCVBillEdit.class.getName(), "--data", DATA,
            "--pk", pk, "--status", "VIEW", "--form", "soebs_workxpupdate=" + P + "WorkExUpdateEditPlugin",
            "--form", "soebs_educationupdate=" + P + "EducationUpdateEditPlugin",
            "--form", "soebs_familyupdate=" + P + "FamilyAndSocietyUpdatePlugin", "--form", "bos_list=" + P + "ResumeVersionListPlugin"));
        args.addAll(Arrays.asList(actions));
        return FormHost.run(args.toArray(new String[0]));
    }

    @Test
    void viewUploadPhotoArchivePreviewVersionsAndWord() throws Exception {
        // The wide image fails the 4:5 ratio, and the standard one is taken and sets headisedit.
        // The gif is then refused by its extension and headportrait is cleared to null.
        List<String> out = run("8000000000001", "image:imageap=/photo/wide.png", "image:imageap=/photo/std.png",
            "set:headportrait=/photo/a.gif", "op:onfile", "op:preview", "op:viewonfilever", "@bos_list:filter", "op:downloadword");
        // Work entry dates use a year.month mask. The preview and version pages get page ids
        // ending in the record pk. The version list is filtered to this résumé's employee.
        assertInOrder(out, FORM + "anchorcontrolap addItems [mainbase_flex:基本信息, mainedu_flex:学习简历, mainwork_flex:工作经历, "
                + "mainelect_flex:选举情况, mainspouse_flex:配偶基本情况, mainfamily_flex:主要家庭成员, mainsr_flex:重要社会关系情况]",
            FORM + "politicalstatus setVisible false", FORM + "politicalstatus setCaption 政治面貌",
            FORM + "invokeControlMethod workexpentry.setColEditorProp[\"startdate\",\"mask\",\"yyyy.MM\"]",
            "licence service verifyCertCount: refused",
            FORM + "setVisible false [socialrelationupdate, socialupdateflag]",
            FORM + "tip 该照片不符合要求，请重新上传宽高比例为4:5的照片。",
            FORM + "setValue headportrait=/photo/std.png", FORM + "setValue headisedit=1",
            FORM + "tip 该照片不符合要求，请选择后缀为“.jpg,.jpeg,.png”的照片上传。", FORM + "setValue headportrait=null",
            FORM + "showForm soebs_onfile Modal ADDNEW {\"cadrecvid\":8000000000001}",
            FORM + "showForm soebs_cadresumepreview MainNewTabPage ADDNEW page=root_soebs_soebs_cadresumepreview_8000000000001 "
                + "{\"pkid\":8000000000001,\"printfid\":\"3W6E4CQL7AST\"}",
            FORM + "showForm bos_list MainNewTabPage ADDNEW page=root_soebs_soebs_cadrecvlist_8000000000001",
            "[bos_list] filter [employee = 2000000000001]",
            FORM + "download http://localhost/ierp/attachment/download.do?path=/soebs/cadrecv/8000000000001.docx");
        // the Word résumé holds the template's items with the résumé's values
        assertEquals("干部简历表\n姓名\t张三\n出生日期\t1990.05.07\n学习简历\t2015.09 2019.06 X大学计算机系 毕业\n"
            + "工作经历\t2019.07 A公司技术部工程师\n\n", lastWordText());
    }

    /** The text of the Word file that the run stored last. */
    static String lastWordText() throws IOException {
        // Takes the last row of the store's file table, so the result depends on which action
        // stored a file most recently.
        List<DynamicObject> files = Run.store.rows("file");
        String word = files.get(files.size() - 1).getString("content");
        // The stored content is Base64 text of a docx, decoded and opened with POI. Table cells
        // come back tab-separated, one row per line, and try-with-resources closes the extractor.
        try (XWPFWordExtractor text = new XWPFWordExtractor(new XWPFDocument(new ByteArrayInputStream(Base64.getDecoder().decode(word))))) {
            return text.getText();
        }
    }

    @Test
    void saveChecksAndEntryCap() throws Exception {
        // The first save fails because admission is after graduation. The second fixes the date,
        // but its ID number is refused. The third differs only in the last character, X instead of
        // a digit, and passes.
        List<String> out = run("8000000000001", "set:admissiondate=2020-09-01@0", "op:save", "set:admissiondate=2015-09-01@0",
            "set:idnumber=110105194912310021", "op:save", "set:idnumber=11010519491231002X", "op:save");
        assertInOrder(out, FORM + "tip 学习简历第1行，入学日期应早于毕业日期。", FORM + "op save cancelled",
            FORM + "error 公民身份号码格式有误，请重新填写。", FORM + "op save cancelled", FORM + "op save ok", FORM + "setStatus VIEW");
        String saved = out.get(out.size() - 1);
        // The saved bill line is the last output line. It must carry the accepted number and a
        // null wordurl.
        assertTrue(saved.contains("idnumber=11010519491231002X") && saved.contains("wordurl=null"), saved);
        // version 0: the 1999 masks; a 101st row and a save with no education are refused
        out = run("8000000000002", "op:newentry_elect", "op:newentry_eduexp", "op:save");
        assertInOrder(out, FORM + "updateControlMetadata birthday {\"item\":{\"df\":\"yyyy年M月d日\"}}",
            FORM + "tip 最多可添加100行数据。", FORM + "op newentry_elect cancelled", FORM + "op newentry_eduexp ok",
            FORM + "tip 请填写“学习简历”。", FORM + "op save cancelled");
    }
}
