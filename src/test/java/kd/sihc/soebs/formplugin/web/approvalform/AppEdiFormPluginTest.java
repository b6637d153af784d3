/*
 * Tests the cadre approval form, run as AppEdiFormPlugin together with AppEdiFormAgeTimeEdit on
 * the shared JSON data. The helper form opens form 7001 as the record menu would, with every
 * dialog the form can open mapped to its plugin, so one run can follow an action into a dialog and
 * back. The tests cover opening and archiving, the save checks with the resume-gap confirm,
 * creation from a passed person, checks on the photo, entry and ID card fields, binding of the
 * primary post, leap-year ages, and the reset, preview, version, export, cadre-file, cancel and
 * close actions.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class AppEdiFormPluginTest {
    /**
     * The other approval form tests pass the same data file, so ids such as 7001 to 7008, 5001 and
     * 3001 name the same records in every test.
     */
    static final String DATA = "src/test/resources/approvalform/appediform.json";
    /**
     * Both plugin classes, joined by a comma, run on the same form, so the age-time edits act
     * alongside the main plugin.
     */
    static final String FORM = AppEdiFormPlugin.class.getName() + "," + AppEdiFormAgeTimeEdit.class.getName();

    /** The cadre's form 7001 (resource "0") opened from the record menu, with the given actions. */
    static List<String> form(String... actions) throws Exception {
        // soebs_appedirecordmenu is the parent, which is why closing the form also prints a close
        // for soebs_appedirecordmenu.
        List<String> args = new ArrayList<>(Arrays.asList("soebs_appediform", FORM, "--data", DATA, "--pk", "7001",
                "--param", "resource=\"0\"", "--parent", "soebs_appedirecordmenu",
                "--form", "soebs_appediplafile=" + AppEdiPlaFilePlugin.class.getName(),
                "--form", "soebs_appediresupdate=" + AppEdiResUpdatePlugin.class.getName(),
                "--form", "soebs_appedifamupdate=" + AppEdiFamUpdatePlugin.class.getName(),
                "--form", "soebs_preappediform=" + PreAppEdiFormPlugin.class.getName(),
                "--form", "bos_list=" + AppFileVersionListPlugin.class.getName()));
        args.addAll(Arrays.asList(actions));
        return FormHost.run(args.toArray(new String[0]));
    }

    @Test
    void opensInViewWithLiveDataThenSavesArchivesAndExportsBehindTheLicence() throws Exception {
        // Archive first through the plafiledo dialog under the name 2024版, then edit. Gender 未知
        // fails the gender check. Gender 女 passes it but meets the resume-gap confirm, which
        // cancels that save. Answering Yes runs the save again, and it succeeds. The LRMX export
        // then meets the licence refusal.
        List<String> out = form("op:plafiledo", "@soebs_appediplafile:set:name=2024版", "@soebs_appediplafile:op:plafiledo",
                "op:modify", "set:gender=未知", "op:savedonothing", "set:gender=女", "op:savedonothing",
                "confirm:checkResDateCallBack=Yes", "op:exportlrmx");
        // The expected order is: VIEW caption and live values (curposition, age 44, the family
        // cache, famupdbtnflex shown), archive number AFV0001 and success, modify, the gender tip
        // with gender put into modfieldjson, the gap confirm naming rows 2 and 3, the approved
        // save and refresh, and the refused licence before the export is cancelled.
        assertInOrder(out, "[soebs_appediform] caption 张三的干部任免审批表 VIEW",
                "[soebs_appediform] setValue curposition=处长", "[soebs_appediform] setValue yeardis=44岁",
                "[soebs_appediform] pageCache cache_fammem=[{\"chengWei\":\"母亲\",\"chuShengRiQi\":\"195703\",\"gongZuoDanWeiJiZhiWu\":\"退休\","
                        + "\"modifytime\":\"2024-01-01 00:00:00\",\"xingMing\":\"李二\",\"zhengZhiMianMao\":\"中共党员\"}]",
                "[soebs_appediform] setVisible true [famupdbtnflex]",
                "[soebs_appediplafile] setValue number=AFV0001",
                "[soebs_appediplafile] returnDataToParent {name=2024版, number=AFV0001, description=null}",
                "[soebs_appediform] success 存档成功。",
                "[soebs_appediform] op modify ok",
                "[soebs_appediform] tip 性别仅能为空，或选择“男、女”。", "[soebs_appediform] setValue modfieldjson=gender",
                "[soebs_appediform] op savedonothing cancelled",
                "[soebs_appediform] confirm[checkResDateCallBack] 简历时间校验提醒: 简历时间段衔接不连续，是否仍要保存当前内容？ | "
                        + "第2行结束时间与第3行的开始时间不吻合，期间有间断时间！ OKCancel",
                "[soebs_appediform] op savedonothing cancelled",
                "[soebs_appediform] op savedonothing ok", "[soebs_appediform] op refresh ok",
                "licence service verifyCertByPid: refused",
                "[soebs_appediform] showForm soebs_certverifynotice Modal ADDNEW {\"certMsgTop\":\"导出任免审批表：许可校验未通过。\",\"certMsgPersons\":\"张三\"}",
                "[soebs_appediform] op exportlrmx cancelled", "-- store changes --");
        // The archive is stored as a version row, datavertype=2, with the dialog's name and
        // number.
        assertTrue(out.stream().anyMatch(line -> line.startsWith("save soebs_appediform {") && line.contains("datavertype=2")
                && line.contains("name=2024版, number=AFV0001")));
        // The save writes the form, then brings it to the person's form in process (7002, resource "1").
        assertTrue(out.stream().anyMatch(line -> line.startsWith("save soebs_appediform {datavertype=1") && line.contains("gender=女")
                && line.contains("resource=0") && line.contains("modfieldjson=gender")));
        // The second write goes to the person's form in process, so it must carry resource=1 and
        // appremstatus=B as well as the edited gender.
        assertTrue(out.stream().anyMatch(line -> line.startsWith("save soebs_appediform {datavertype=1") && line.contains("gender=女")
                && line.contains("resource=1") && line.contains("appremstatus=B")));
    }

    @Test
    void createdFromAPassedPersonWithTheSystemResume() throws Exception {
        // No --pk, so the form is built from parameters. param_personlist is a JSON array escaped
        // twice, once for the Java literal and once for the quoted host parameter.
        List<String> out = FormHost.run("soebs_appediform", FORM, "--data", DATA, "--param", "resource=\"1\"",
                "--param", "username=\"张三\"", "--param", "billid=9001", "--param", "employeeid=3001",
                "--param", "param_personlist=\"[{\\\"xingMing\\\":\\\"张三\\\",\\\"xingBie\\\":\\\"男\\\",\\\"chuShengNianYue\\\":\\\"198005\\\","
                        + "\\\"niRenZhiWu\\\":\\\"副总经理\\\"}]\"");
        // personnum 0001 and cadrefileid 5001 follow from employeeid 3001, proposition is the
        // person's niRenZhiWu, and the resume rows concontent and viewdatestr come from the
        // system. Row 3 is the open-ended post 2020.01--.
        assertInOrder(out, "[soebs_appediform] caption 张三的干部任免审批表 VIEW", "[soebs_appediform] setValue billid=9001",
                "[soebs_appediform] setValue personnum=0001", "[soebs_appediform] setValue cadrefileid=5001",
                "[soebs_appediform] setValue proposition=副总经理",
                "[soebs_appediform] setValue concontent[0]=北京大学会计学专业本科",
                "[soebs_appediform] setValue concontent[3]=集团公司审计委员会委员",
                "[soebs_appediform] setValue viewdatestr[3]=2020.01--");
    }

    @Test
    void fieldEditsCheckThePhotoAndFollowTheEntries() throws Exception {
        // Photo: b.png fails the 4:5 ratio and is cleared, a.gif is refused by its suffix, a.png
        // is accepted. The "@n" suffix picks the entry row: kinship 13 and status 22 go into
        // family row 1. Then row 0 starts after its end and row 1 ends before its start, and an ID
        // card is set.
        List<String> out = form("op:modify", "set:picturefield=/photo/b.png", "set:picturefield=/photo/a.gif",
                "set:picturefield=/photo/a.png", "rows:entryentity=1", "set:memberrel=13@1", "set:mempolstatus=22@1",
                "rows:conentryentity=0", "set:constartdate=2003-01-01@0", "rows:conentryentity=1", "set:conenddate=2001-01-01@1",
                "set:idcard=110101198005010017",
                "op:savedonothing");
        // Each bad date is cleared right after its tip, and modfieldjson ends as
        // picturefield,idcard. The save is then refused with the required start-time-and-content
        // tip.
        assertInOrder(out, "[soebs_appediform] error 该照片不符合要求，请重新上传宽高比例为4:5的照片。",
                "[soebs_appediform] setValue picturefield=null", "[soebs_appediform] setValue modfieldjson=picturefield",
                "[soebs_appediform] error 文件“a.gif”上传失败，请选择后缀为“.jpg、.jpeg、.png”的文件上传。",
                "> set:picturefield=/photo/a.png", "> rows:entryentity=1",
                "[soebs_appediform] setValue memtitle[1]=配偶", "[soebs_appediform] setValue mempolitlook[1]=中共党员",
                "[soebs_appediform] tip 开始时间不能晚于结束时间。", "[soebs_appediform] setValue constartdate[0]=null",
                "[soebs_appediform] tip 结束时间不能早于开始时间。", "[soebs_appediform] setValue conenddate[1]=null",
                "[soebs_appediform] setValue modfieldjson=picturefield,idcard",
                "[soebs_appediform] tip “开始时间、内容”为必填字段，请按要求填写。", "[soebs_appediform] op savedonothing cancelled");
        // A family row with a name but no kinship is refused; the ID card's birth month must match.
        out = form("op:modify", "set:menname=王五@2", "set:idcard=11010119800601001X", "op:savedonothing",
                "confirm:checkResDateCallBack=Yes", "set:idcard=110101198005010017", "op:savedonothing");
        // 11010119800601001X holds 19800601, a month the birth date does not match, so the first
        // save is refused. The run answers Yes to the gap confirm, and the save is then refused
        // because the row-2 member has a name but no kinship. The run ends with an ID card format
        // tip.
        assertInOrder(out, "[soebs_appediform] tip “身份证号”的“年月”与基本信息中的“出生年月”不一致，请重新填写。",
                "> confirm:checkResDateCallBack=Yes", "[soebs_appediform] tip “称谓、姓名”为必填字段，请按要求填写。",
                "[soebs_appediform] op savedonothing cancelled",
                "[soebs_appediform] tip 身份证号格式有误，请重新填写。");
    }

    @Test
    void bindsTheOnDutyPrimaryPostNotAnEndedOne() throws Exception {
        // Only the title 处长 is expected as form 7007's curposition.
        assertInOrder(FormHost.run("soebs_appediform", FORM, "--data", DATA, "--pk", "7007", "--param", "resource=\"0\""),
                "[soebs_appediform] setValue curposition=处长");
    }

    @Test
    void countsTheAgeByMonthAndDayInLeapYears() throws Exception {
        // calagetimedis is the date the age is counted to. 1988-03-01 to 2025-03-01 gives 37. Born
        // 1975-03-01 and counted to 2024-02-29, the day before the birthday, gives 48, not 49.
        assertInOrder(form("set:calagetimedis=2025-03-01", "set:birthdatedis=1988-03-01",
                "set:birthdatedis=1975-03-01", "set:calagetimedis=2024-02-29"),
                "[soebs_appediform] setValue yeardis=37岁", "[soebs_appediform] setValue yeardis=48岁");
    }

    @Test
    void resetPreviewVersionsCadreFileCancelAndClose() throws Exception {
        // One run walks the form's actions: reset with its confirm, preview and a download from
        // the preview, the version list and its filter, Word export, the cadre file, cancel,
        // change approval and close.
        List<String> out = form("click:resetconentry", "confirm:resetCallBack=Yes", "op:previewdo",
                "@soebs_preappediform:op:donothing_approval", "op:viewplafilever", "@bos_list:filter", "op:exportword", "op:modifyinfo",
                "op:donothing_cancel", "op:changeapproval", "op:donothing_close");
        // Reset deletes conentryentity before reloading the system resume. The preview download is
        // refused by licence. The version list opens filtered to personnum 0001's versions. The
        // cadre file opens as employee 3001 and file 5001. Cancel releases the mutex and
        // refreshes. Change approval shows and hides loading. Close also closes the record menu.
        assertInOrder(out, "[soebs_appediform] confirm[resetCallBack] 重置会清除页面数据，重新获取系统中的教育经历、前工作经历和任职经历并显示，确认重置吗? OKCancel",
                "[soebs_appediform] deleteEntryData conentryentity",
                "[soebs_appediform] setValue concontent[3]=集团公司审计委员会委员", "[soebs_appediform] op modificationdo ok",
                "[soebs_appediform] op previewdo ok",
                "[soebs_preappediform] showForm soebs_certverifynotice Modal ADDNEW {\"certMsgTop\":\"下载任免审批表：许可校验未通过。\",\"certMsgPersons\":\"张三\"}",
                "[soebs_appediform] showForm bos_list Modal ADDNEW {\"resource\":\"0\",\"id\":7001}",
                "[bos_list] filter [personnum = 0001 and (datavertype = 2) and (resource = 0)] order by createtime desc",
                "[soebs_appediform] op exportword cancelled",
                "[soebs_appediform] showForm soebs_cadrefileinfo_tool MainNewTabPage ADDNEW page=soebs_appediform-page25001 "
                        + "{\"assignment\":0,\"employee\":3001,\"entity\":\"soebs_cadrefile\",\"formAppEdiForm\":\"1\",\"fileId\":5001}",
                "[soebs_appediform] mutex released", "[soebs_appediform] op refresh ok",
                "[soebs_appediform] showLoading ", "[soebs_appediform] hideLoading",
                "[soebs_appediform] close", "[soebs_appedirecordmenu] close");
        // the version list shows the stored versions of its entity (soebs_appediform)
        assertTrue(out.stream().anyMatch(line -> line.startsWith("[bos_list] row {datavertype=2") && line.contains("id=7004")));
    }
}
