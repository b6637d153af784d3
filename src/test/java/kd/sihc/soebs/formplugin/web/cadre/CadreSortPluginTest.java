/*
 * Covers manual cadre sorting. The list plugin checks the focused tree node and the manage-org
 * filter before it opens the sort dialog, and the dialog plugin moves rows within a rule group and
 * saves new user sort numbers. The first test goes through two refused sorts, row moves, a save
 * and a rule-based resync. The second opens the dialog on its own, as a user without sort
 * permission, and expects the save to throw before anything is written.
 */
package kd.sihc.soebs.formplugin.web.cadre;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class CadreSortPluginTest {
    private static final String L = "[soebs_cadrefile] ";
    /**
     * Prefix of the lines printed by the sort dialog, which runs as a separate form registered
     * with --form.
     */
    private static final String P = "[soebs_cadresortpop] ";

    @Test
    void sortsTheFocusedOrgsCadresWithinTheirRuleGroupAndSavesTheOrder() throws Exception {
        // The first sort is refused because no manage org is filtered, and the second because org
        // 8002 has no cadre data. With 8001 and include-children set, the third opens the dialog.
        // There, row 2 moves up twice, and moving rows 2 and 3 down is refused by the sort-rule
        // dimension check.
        List<String> out = FormHost.run("soebs_cadrefile", CadreSortListPlugin.class.getName(), "--data", CadreFileListPluginTest.DATA,
                "--form", "soebs_cadresortpop=" + CadreSortPlugin.class.getName(), "focus:treeview=100", "op:sort",
                "filtervalue:manageorg.id=8002", "op:sort", "filtervalue:manageorg.id=8001", "set:chkincludechild=true", "op:sort",
                "@soebs_cadresortpop:op:moveentryup", "@soebs_cadresortpop:rows:entryentity=2",
                "@soebs_cadresortpop:op:moveentryup", "@soebs_cadresortpop:op:moveentryup",
                "@soebs_cadresortpop:rows:entryentity=2,3", "@soebs_cadresortpop:op:moveentrydown", "@soebs_cadresortpop:op:save",
                "op:donothing_syncsort");
        // The list reports its own sort operation as cancelled right after the dialog opens. It
        // refreshes only after the dialog's save.
        assertInOrder(out, L + "tip 请选择“干部管理权组织”。", L + "tip 请选择有干部数据的行政组织进行排序。",
                L + "showForm soebs_cadresortpop Modal ADDNEW {\"orgLongNumber\":\"01\",\"orgName\":\"集团总部\",\"includechild\":true,\"managerOrgId\":\"8001\"}",
                P + "orgname setText 集团总部（包含下级）", P + "updateControlMetadata targetrow {\"item\":{\"max\":4}}", L + "op sort cancelled",
                P + "tip 请选择要执行的数据。", P + "op moveentryup ok", P + "moveEntryRows entryentity [2] up",
                P + "moveEntryRows entryentity [1] up", P + "setValue targetrow=0",
                P + "tip 不可移动，超出排序规则的维度限制，当前排序维度为管理组织。", P + "op moveentrydown cancelled", L + "op refresh ok",
                // 孙七, 王五, 李四 share rule group 1 and take its user sort numbers 2, 5, 9 in their new order
                "save soebs_cadrefile {number=CF-0002, businessstatus=1, usersortnum=9, mergelistcolumnap=李四, iscurrentversion=1, name=李四, "
                        + "adminorg=#101, id=5000000002, employee=#502, manageorg=#8001, datastatus=1, rulesortnum=1}",
                "save soebs_cadrefile {number=CF-0003, businessstatus=1, usersortnum=5, iscurrentversion=1, name=王五, adminorg=#102, "
                        + "id=5000000003, employee=#503, manageorg=#8001, datastatus=1, rulesortnum=1}",
                "save soebs_cadrefile {number=CF-0004, businessstatus=1, usersortnum=2, iscurrentversion=1, name=孙七, adminorg=#101, "
                        + "id=5000000004, employee=#505, manageorg=#8001, datastatus=1, rulesortnum=1}");
        // The save also writes a log record for the manual sort.
        assertTrue(out.stream().anyMatch(l -> l.startsWith("save bos_log {bizobjid=soebs_cadrefile, opname=手动排序, opdescription=手动排序成功")));
        // re-sorting by the rule (admin org long number) puts 王五 of 审计部 in rule group 2
        assertTrue(out.stream().anyMatch(l -> l.startsWith("save soebs_cadrefile {number=CF-0003") && l.endsWith("rulesortnum=2}")));
    }

    @Test
    void savingTheOrderNeedsTheSortPermission() throws Exception {
        // Opens the dialog directly as user 2, with the same parameter keys the list passes, here
        // for 财务部 without children. orgLongNumber and managerOrgId are JSON strings, hence the
        // inner quotes.
        List<String> out = FormHost.run("soebs_cadresortpop", CadreSortPlugin.class.getName(), "--data", CadreFileListPluginTest.DATA,
                "--user", "2", "--param", "orgLongNumber=\"01!01\"", "--param", "orgName=财务部", "--param", "managerOrgId=\"8001\"",
                "--param", "includechild=false", "op:save");
        assertInOrder(out, "[soebs_cadresortpop] orgname setText 财务部", "[soebs_cadresortpop] updateControlMetadata targetrow {\"item\":{\"max\":3}}",
                "exception kd.bos.exception.KDBizException: 无“在任干部档案”的“排序”权限，请联系管理员。");
        // The refused save writes no cadre file.
        assertTrue(out.stream().noneMatch(l -> l.startsWith("save soebs_cadrefile")));
    }
}
