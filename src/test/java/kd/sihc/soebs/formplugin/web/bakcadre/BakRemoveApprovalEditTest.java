/*
 * Edits a reserve-cadre exit application, first as a direct exit from the file list and then in
 * pool mode. It covers batch setting, picking another file, cancelling a manage-org change and
 * saving the exit onto every file.
 */
package kd.sihc.soebs.formplugin.web.bakcadre;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;
import kd.sihc.soebs.formplugin.web.bakcadre.exitapply.SelectBakFormPlugin;

class BakRemoveApprovalEditTest {
    /**
     * Extra data for the direct-exit case, loaded after the shared DATA.
     */
    static final String DIRECT = "src/test/resources/bakcadre/directexit.json";

    /**
     * Batch setting with no row selected shows a tip. After row 0 is selected, the closed
     * batch-setting values reach that row. Save is refused because exit approval is off. The
     * picker adds file 3000000002 through to-do 6000000002. Cancelling the manage-org change
     * restores 5001 and keeps the rows, and savedata then exits both files.
     */
    @Test
    void directExitFromTheReserveListWithBatchSettingPickerAndOrgChange() throws Exception {
        List<String> out = FormHost.run("soebs_removebakapply", BakRemoveApprovalEdit.class.getName(), "--data",
            BakCadreListPluginTest.DATA, "--data", DIRECT, "--parent", "soebs_bakcadrefilelist", "--param", "resourceType=\"1\"",
            "--param", "ids=[3000000001]", "--form", "soebs_selectbak=" + SelectBakFormPlugin.class.getName(),
            "--form", "bos_list=kd.bos.list.plugin.AbstractListPlugin", "op:batchsetting", "rows:entryentity=0", "op:batchsetting",
            "closedmap:batchsetting={\"appsituation\":\"3\",\"reason\":\"调整\"}", "gridlink:bakname@0", "op:save", "op:customadd",
            "pick:soebs_baktodoselect=6000000002", "@soebs_selectbak:op:btnok", "set:manageorg={\"id\":5002}",
            "confirm:CHANGE_MANAGE_ORG_CALL_BACK=Cancel", "set:pappsituation=\"1\"", "set:pbakexitdate=2024-06-30",
            "set:pexittype={\"id\":9201}", "set:preason=到龄", "op:savedata");
        assertInOrder(out, "[soebs_removebakapply] setValue manageorg=#5001",
            // the training result of the newest period (2024) of the file, stored after that of 2021
            "[soebs_removebakapply] setValue appsituation[0]=1",
            "[soebs_removebakapply] tip 请选择要执行的数据。",
            "[soebs_removebakapply] setValue reason[0]=调整",
            "[soebs_removebakapply] showForm soebs_bakcadreviewinfo MainNewTabPage ADDNEW page=soebs_removebakapply-page23000000001 "
                + "{\"assignment\":3000000301,\"empposorgrel\":3000000201,\"employee\":3000000101,\"entity\":\"soebs_bakcadrefile\",\"fileId\":3000000001}",
            "[soebs_removebakapply] tip 未开启后备干部退出审批，请使用“直接退出”。",
            "[soebs_removebakapply] showForm soebs_selectbak Modal ADDNEW {\"manageorg\":5001}",
            "[soebs_selectbak] returnDataToParent [3000000002]",
            "[soebs_removebakapply] setValue bakcadre[1]=#3000000002",
            "[soebs_removebakapply] confirm[CHANGE_MANAGE_ORG_CALL_BACK] 干部管理权组织发生变化，将清除已添加的退出后备人员信息，是否继续操作？ OKCancel",
            "[soebs_removebakapply] setValue manageorg=#5001",
            "[soebs_removebakapply] op savedata ok",
            "[soebs_bakcadrefilelist] op refresh ok");
        // The exit operation gets the header fields and the new application's id. Exittype goes in
        // serialized form, so only the end of the line is compared.
        assertTrue(out.stream().anyMatch(line -> line.startsWith("operate deletebakcadre soebs_bakcadrefile")
            && line.endsWith("appsituation=1, bakexitdate=2024-06-30 00:00:00, currbizappid=null, exittype=c2VyaWFsaXplZDow, reason=到龄, removebakappid=1000001}")));
        // The starting file is saved as status 0 with the exit date, type, situation and reason.
        assertTrue(out.stream().anyMatch(line -> line.startsWith("save soebs_bakcadrefile {businessstatus=0, ")
            && line.endsWith("bakexitdate=2024-06-30, exittype=#9201, appsituation=1, exitreason=到龄}")));
        // the file picked through the picker keeps its stored data
        assertTrue(out.contains("save soebs_bakcadrefile {businessstatus=0, createtime=2024-03-01, iscurrentversion=true, "
            + "assignment=#3000000302, exptipdate=2024-12-31, id=3000000002, employee=#3000000102, manageorg=#5001, bakexitdate=2024-06-30, "
            + "exittype=#9201, appsituation=1, exitreason=到龄, removebakappid=1000001}"));
        // The application itself is saved last, as bill status A without approval.
        assertTrue(out.get(out.size() - 1).startsWith("save soebs_removebakapply {billstatus=A, rembakapproval=false"));
    }

    /**
     * With resourceType 2, the pool prefills header values that all selected to-dos share, and
     * copies them into the rows. A save then fills rembakname with the person's name.
     */
    @Test
    void approvalModeSavesWithTheNamesAndThePoolPrefillsUniformValues() throws Exception {
        List<String> out = FormHost.run("soebs_removebakapply", BakRemoveApprovalEdit.class.getName(), "--data",
            BakCadreListPluginTest.DATA, "--param", "resourceType=\"2\"", "--param", "ids=[6000000001]", "op:save");
        assertInOrder(out, "[soebs_removebakapply] setValue pexittype=#9201",
            "[soebs_removebakapply] setValue pappsituation=1",
            "[soebs_removebakapply] setValue exittype[0]=#9201",
            "[soebs_removebakapply] setValue rembakname=李四",
            "[soebs_removebakapply] op save ok");
    }
}
