/*
 * Exercises the cadre to-do list plugin and its transfer, ignore, quit and new create-file dialogs
 * over the shared data set. Transfers and file creation go only as far as the licence check, which
 * the host refuses. Two tests therefore run the follow-up operation directly: one calls dotransmit
 * with the option the list would build, and the other runs createfile under a bare list plugin.
 * The results are read back from the store or from the save lines.
 */
package kd.sihc.soebs.formplugin.web.cadre;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import host.FormHost;
import host.Run;
import kd.bos.dataentity.OperateOption;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.servicehelper.operation.OperationServiceHelper;

class CadreTodoListBillListTest {
    private static final String L = "[soebs_cadretodolist] ";

    /**
     * Puts the list form, its plugin, the data set and the three dialog forms before the actions
     * of every run.
     */
    private static List<String> run(String... actions) throws Exception {
        // 10 must equal head.length. Adding a head entry without raising it makes the second
        // arraycopy throw.
        String[] args = new String[10 + actions.length];
        String[] head = {"soebs_cadretodolist", CadreTodoListBillList.class.getName(), "--data", CadreFileListPluginTest.DATA,
            "--form", "soebs_todotransmit=" + CadreTodoListTransmitPlugin.class.getName(),
            "--form", "soebs_todoignore=" + CadreTodoIgnorePlugin.class.getName(),
            "--form", "soebs_cadretodoquit=" + CadreTodoQuitPlugin.class.getName()};
        System.arraycopy(head, 0, args, 0, head.length);
        System.arraycopy(actions, 0, args, head.length, actions.length);
        return FormHost.run(args);
    }

    @Test
    void openToDosAreTransferredOnlyPastTheLicenceIgnoredWithAReasonAndQuit() throws Exception {
        // Transfer is refused for 3001 and 3003 because of the to-do type, while 3001 and 3002
        // pass and are then stopped by the licence. The first ignore, still on 3001 and 3002 with
        // no reason, fails row by row. Ignoring 3001 and 3006 opens the dialog for 3001 alone and
        // succeeds once a reason is given. Quitting 3003 sets quit type 61, and the label click
        // copies that type to detail row 0.
        List<String> out = run("filterinit", "list:targetmanageorg.name", "select:3001,3003", "op:transmitfile",
                "select:3001,3002", "op:transmitfile", "@soebs_todotransmit:set:targetmanageorg=8001@1", "@soebs_todotransmit:op:ok",
                "@soebs_todotransmit:confirm:okConfirm=Yes", "op:pre_ignore", "@soebs_todoignore:op:ok", "select:3001,3006", "op:pre_ignore",
                "@soebs_todoignore:set:ignorereason=已调离", "@soebs_todoignore:op:ok", "select:3003", "op:pre_cadrequit",
                "@soebs_cadretodoquit:set:quittype=61", "@soebs_cadretodoquit:set:quitreason=到龄退休", "@soebs_cadretodoquit:click:labelap",
                "@soebs_cadretodoquit:op:ok", "@soebs_cadretodoquit:confirm:btnok=Yes");
        // The returned maps key each to-do's person (9001, 9002) to a new manage org and an
        // employee. The quit operation receives person 9003 mapped to the type and reason as JSON.
        assertInOrder(out, L + "filterColumn operatestatus default 1", L + "filter [operatestatus != 4]",
                L + "cells #3001: targetmanageorg.name=null", L + "cells #3006: targetmanageorg.name=集团党委",
                L + "tip 请选择待办类型为“转交干部档案”的数据。",
                "[soebs_todotransmit] setValue sysadvicemanageorg[1]=8002",
                "[soebs_todotransmit] confirm[okConfirm] 档案转交后，已选在任干部档案将不再由你管理，确定继续操作？ OKCancel",
                "[soebs_todotransmit] returnDataToParent {newManageOrgMap={9001=8002, 9002=8001}, newPidEmployeeIdMap={9001=501, 9002=502}, "
                        + "id=[3001, 3002]}",
                "licence service verifyCertByPid: refused",
                L + "showForm soebs_certverifynotice Modal ADDNEW {\"certMsgTop\":\"转交档案：许可校验未通过。\",\"certMsgPersons\":\"张三、李四\"}",
                L + "operationResult 一键忽略 OperationResult{success=false, successPkIds=[], errors=[3001: E001 张三：请填写忽略原因。, "
                        + "3002: E002 李四：请填写忽略原因。]}",
                L + "showForm soebs_todoignore Modal ADDNEW {\"cadreFileId\":[3001]}", L + "success “一键忽略”成功。",
                "[soebs_cadretodoquit] setValue detailquittype[0]=61",
                "operate cadrequit soebs_cadretodolist [3003] {9003={\"quittype\":61,\"quitreason\":\"到龄退休\"}, currbizappid=null}",
                L + "success 干部退出成功。",
                "save soebs_cadretodolist {todotype=2, targetmanageorg=#8002, operatestatus=3, id=3001, employee=#501, ignorereason=已调离}",
                "save soebs_cadrefile {number=CF-0003, businessstatus=0, usersortnum=2, iscurrentversion=1, name=王五, adminorg=#102, "
                        + "id=5000000003, employee=#503, manageorg=#8001, datastatus=1, rulesortnum=1, quittype={id=61}, quitreason=到龄退休}");
        // Because the licence check refuses, the transfer operation itself never runs.
        assertTrue(out.stream().noneMatch(l -> l.startsWith("operate dotransmit")));
    }

    @Test
    void aTransferJustPastTheLicenceMovesThePersonsFileAndHandlesTheToDo() throws Exception {
        // Called only to load the data set, so that the operation and Run.store below can see it.
        run();
        // the option as the list writes it once the dialog returns and the licence passes: person id -> manage org id
        OperateOption option = OperateOption.create();
        // Person 9002 maps to manage org 8002. The option value is a JSON object keyed by person
        // id.
        option.setVariableValue("CadreFileInfo", JSON.toJSONString(Collections.singletonMap(9002L, 8002L)));
        assertTrue(OperationServiceHelper.executeOperate("dotransmit", "soebs_cadretodolist", new Object[]{3002L}, option).isSuccess());
        // The person's cadre file 5000000002 moves to org 8002, and the to-do records that target
        // org with operatestatus "2".
        assertEquals(8002L, Run.store.find("soebs_cadrefile", 5000000002L).getLong("manageorg.id"));
        assertEquals(8002L, Run.store.find("soebs_cadretodolist", 3002L).getLong("targetmanageorg.id"));
        assertEquals("2", Run.store.find("soebs_cadretodolist", 3002L).getString("operatestatus"));
    }

    @Test
    void createFilesJustPastTheLicenceMakesInServiceFilesAndHandlesTheToDos() throws Exception {
        // the list's operation as it runs once the licence-count check passes
        List<String> out = FormHost.run("soebs_cadretodolist", AbstractListPlugin.class.getName(), "--data", "src/test/resources/cadre/createfile.json",
                "select:3011,3012", "op:createfile");
        // Each selected to-do yields a cadre file with a new id (1000001, 1000002) that carries
        // the to-do's employee, assignment, manage org and org. Each to-do is then saved with
        // operatestatus 2.
        assertInOrder(out, "save soebs_cadrefile {employee=#601, assignment=#701, manageorg=#8001, org=#100, businessstatus=1, "
                        + "iscurrentversion=1, datastatus=1, id=1000001}",
                "save soebs_cadrefile {employee=#602, assignment=#702, manageorg=#8002, org=#101, businessstatus=1, iscurrentversion=1, "
                        + "datastatus=1, id=1000002}",
                "save soebs_cadretodolist {todotype=1, org=#100, operatestatus=2, assignment=#701, id=3011, appremoverel=#801, "
                        + "employee=#601, manageorg=#8001}",
                "save soebs_cadretodolist {todotype=1, org=#101, operatestatus=2, assignment=#702, id=3012, appremoverel=#802, "
                        + "employee=#602, manageorg=#8002}");
    }

    @Test
    void createFilesOnlyPastTheLicenceAndNewCreateFileToDosForCadresWithoutFiles() throws Exception {
        // The extra --form registration follows the fixed head. 3001 is the wrong to-do type, and
        // 3004 fails the licence count. Persons 501 and 502 are both refused, and of 504 and 505
        // only 504 qualifies. Adding 507 and 501 keeps only 507, as row 1. Row 0 is deleted, and
        // 507's row then gets orgs 8001 and 100.
        List<String> out = run("--form", "soebs_newcreatefiletodo=" + CadreTodoNewCreateFilePlugin.class.getName(),
                "select:3001", "op:createfile", "select:3004", "op:createfile", "op:newcreatefiletodo", "closed:newcreatefiletodo=rows:501,502",
                "closed:newcreatefiletodo=rows:504,505", "@soebs_newcreatefiletodo:op:add",
                "@soebs_newcreatefiletodo:closed:add=rows:507,501", "@soebs_newcreatefiletodo:rows:entryentity=0",
                "@soebs_newcreatefiletodo:op:deleteentry", "@soebs_newcreatefiletodo:f7:manageorg",
                "@soebs_newcreatefiletodo:set:manageorg=8001@0", "@soebs_newcreatefiletodo:set:org=100@0", "@soebs_newcreatefiletodo:op:ok");
        assertInOrder(out, L + "tip 请选择待办类型为“创建干部档案”的数据。", L + "op createfile cancelled",
                "licence service verifyCertCount: refused", L + "showForm soebs_certverifynotice Modal ADDNEW {\"certMsgTop\":\"许可校验未通过。\"}",
                L + "op createfile cancelled",
                L + "tip 不可新增“已有在任干部档案、没有干部身份”的人员。", L + "success 已选数据中仅1人符合条件，可继续操作。",
                L + "showForm soebs_newcreatefiletodo Modal ADDNEW {\"employeeIdList\":[504]}",
                "[soebs_newcreatefiletodo] setValue appremrel[0]=6004", "[soebs_newcreatefiletodo] setValue employee[1]=507",
                "[soebs_newcreatefiletodo] success 删除成功。", "[soebs_newcreatefiletodo] f7 manageorg filters [id in [8001, 8002], id in [8001, 100]]",
                "operate donewcreatefiletodo soebs_cadretodolist [1000001] {currbizappid=null, ishasright=true}", L + "success 新增成功。",
                "save soebs_cadretodolist {id=1000001, employee=#507, assignment=null, appremoverel=#6007, manageorg=#8001, org=#100, "
                        + "todotype=1, operatestatus=1}");
    }
}
