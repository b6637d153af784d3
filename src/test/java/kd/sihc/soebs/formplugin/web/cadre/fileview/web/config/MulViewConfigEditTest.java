/*
 * Tests the file-view configuration editor with its three dialogs: the group picker, the field
 * picker and the group rename form. Each run first sets the file type and adds two groups through
 * the picker, then carries on with the test's own actions. Tree nodes, entry values, tips and the
 * stored record are read back from the printed lines.
 */
package kd.sihc.soebs.formplugin.web.cadre.fileview.web.config;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class MulViewConfigEditTest {
    private static final String F = "[soebs_fileviewconfig] ";

    /**
     * Every run starts from the same two groups, rows 0 and 2 of the picker, so later actions can
     * select their tree nodes.
     */
    private static List<String> run(String... actions) throws Exception {
        List<String> args = new ArrayList<>(Arrays.asList("soebs_fileviewconfig", MulViewConfigEdit.class.getName(),
            "--data", "src/test/resources/cadre/fileview/config.json",
            "--form", "soebs_fileviewinfogroup=" + PageAnalysisPlugin.class.getName(),
            "--form", "soebs_fileviewfield=" + FieldAnalysisPlugin.class.getName(),
            "--form", "soebs_fileviewgroupedit=" + InfoGroupEditNamePlugin.class.getName(),
            "set:erfiletype=1777568566262990848", "click:addgroup", "@soebs_fileviewinfogroup:rows:entryentity=0,2",
            "@soebs_fileviewinfogroup:click:btnok"));
        args.addAll(Arrays.asList(actions));
        return FormHost.run(args.toArray(new String[0]));
    }

    @Test
    void groupsAndFieldsArePickedAndSavedToTheStoredEntries() throws Exception {
        // Adds birthday to the person group and marks all main fields editable, then saves three
        // times. The first save is refused as a system preset, the second for the duplicate number
        // CFG09, and the third is accepted as CFG01.
        List<String> out = run("treenode:mainareatree=hspm_p1#hrpi_person", "click:mainlbladdfield",
            "@soebs_fileviewfield:rows:entryentity=0", "@soebs_fileviewfield:click:btnok", "set:allmainisedit=true",
            "set:issyspreset=true", "op:save", "set:issyspreset=false", "set:number=CFG09", "op:save", "set:number=CFG01", "op:save");
        // Each tree node label carries its group's field count. The page cache keeps a group's
        // required fields under a key built from its tree node id.
        assertInOrder(out, F + "setValue headfieldnumber[0]=name", F + "setValue headpagenumber[0]=hrpi_pernontsprop",
            F + "mainareatree addNode root [基本信息(3) , 轮岗信息(1) ]",
            F + "pageCache mustfieldkeyhspm_p1#hrpi_person=name,nation,photo",
            "[soebs_fileviewfield] returnDataToParent {data=[{fieldname=出生日期, fieldnumber=birthday, isedit=1, isrequired=0,"
                + " fieldtype=date, baseentityid=hrpi_person, embednumber=hspm_p1, entitynumber=hrpi_person, category=1, shownum=null}]}",
            F + "setValue tabtextfieldnumber[2]=birthday", F + "tabtext setText 字段  (3)",
            // only the metadata-editable fields follow "all editable"
            F + "setValue tabtextisedit[1]=true", F + "setValue tabtextisedit[2]=true", F + "setValue mainallisedit[1]=true",
            // a save refused by a later check leaves the status as it was, so the number is still checked
            F + "error 无法编辑系统预置的方案。", F + "op save cancelled", F + "error 编码已存在", F + "op save cancelled", F + "setValue status=C", F + "op save ok", F + "op refresh ok");
        // The last printed line is the record stored by the accepted save.
        String saved = out.get(out.size() - 1);
        assertTrue(saved.contains("groupentity=[{groupname=基本信息, pagenumber=hspm_p1, groupnumber=hrpi_person, allisedit=true"));
        // The required photo field keeps isrequired=1 and is stored under category 2 with shownum
        // 1.
        assertTrue(saved.contains("fieldnumber=photo, isedit=1, isrequired=1, isaudit=null, displayname=null, baseentityid=hrpi_person, shownum=1, category=2"));
    }

    @Test
    void refusedStepsAndTheGroupTreeRules() throws Exception {
        // Each of these actions is refused or clamped: adding a field with no group selected,
        // adding a group below a group, image counts 0 and 3, deleting a required field, renaming
        // to an existing group name, and deleting header fields with none selected and then fixed
        // ones. Switching the file type and cancelling puts the old type back.
        List<String> out = run("click:mainlbladdfield", "treenode:mainareatree=hspm_p3#hrpi_rotationinfo", "click:addgroup",
            "tab:maintab=tabimg", "set:tabimgshownum=0@0", "set:tabimgshownum=3@0", "get:tabimgshownum@0",
            "rows:tabimgentry=0", "click:mainlbldeletefield", "confirm:fielddeleteconfirm=OK",
            "click:editgroup", "@soebs_fileviewgroupedit:set:maingroupname={\"zh_CN\":\"基本信息\"}", "@soebs_fileviewgroupedit:click:btnok",
            "click:tabheaddelete", "rows:headentity=0,1", "click:tabheaddelete", "confirm:headdeletefieldconfirm=OK",
            "set:erfiletype=1787004807962185728", "confirm:fileTypeBack=Cancel", "get:erfiletype");
        // a required image field sits on the image tab, and the rotation group's image count stays at most 1
        assertInOrder(out, F + "tip 请先选择信息组，再添加字段。", F + "tabimg setText 图片  (1)", F + "tip 不能再添加子信息组。",
            F + "tip 附件数不合法，已为您设置成默认数量",
            F + "tip 不允许超过最大附件数，已为您将可上传的附件数量设置成最大值。", F + "value tabimgshownum@0=1",
            F + "tip 不能删除该组的必选字段。", F + "tip 该名字的信息组已经存在。", F + "tip 请选择要删除的数据。",
            F + "tip “头像、姓名、员工编号、性别、直接上级、部门负责人”不可操作删除。",
            F + "confirm[fileTypeBack] 适用档案类型切换，将清空单据信息，是否确认切换？ OKCancel",
            F + "setValue erfiletype=#1777568566262990848", F + "value erfiletype=#1777568566262990848");
    }

    @Test
    void deletingAGroupOfALoadedConfigLeavesTheOtherGroupsFields() throws Exception {
        // Saves as CFG01 so the groups come from a stored config. It then deletes the rotation
        // group and reselects the person group, which must still count 2 fields and 1 image.
        List<String> out = run("set:number=CFG01", "op:save", "treenode:mainareatree=hspm_p3#hrpi_rotationinfo", "click:delgroup",
            "confirm:delGroupCallBack=OK", "treenode:mainareatree=hspm_p1#hrpi_person");
        // the click on the root focuses it, so the root row is selected
        assertInOrder(out, F + "deleteEntryRows maingroupentity [1]",
            F + "mainareatree treeNodeClick root", F + "maingroupentity selectRows [1]",
            F + "mainareatree treeNodeClick hspm_p1#hrpi_person", F + "maingroupentity selectRows [0]",
            F + "tabtext setText 字段  (2)", F + "tabimg setText 图片  (1)");
    }
}
