/*
 * Drives the cadre appointment-process list through FormHost, with two list plugins attached, and
 * checks the host's printed lines in the order given. Both tests build their arguments with
 * processList and differ only in the user and the actions. The user decides which rows are
 * visible, so it also decides which record a row-index hyperlink opens.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;

import org.junit.jupiter.api.Test;

import host.FormHost;

class AppProcessCadresListTest {
    /**
     * Copies the fixed host arguments into a longer array and appends the actions after them.
     * copyOf pads the new slots with nulls, and arraycopy then fills them. For example, the 10
     * head entries plus 2 actions give 12 arguments.
     */
    private static String[] processList(String user, String... actions) {
        String[] head = {"bos_list", AppProcessCadresList.class.getName() + "," + AppProcessCadresPermList.class.getName(),
            "--bill", "soebs_appediformview", "--data", AppEdiFormPluginTest.DATA, "--parent", "soebs_appedirecordmenu", "--user", user};
        String[] args = java.util.Arrays.copyOf(head, head.length + actions.length);
        System.arraycopy(actions, 0, args, head.length, actions.length);
        return args;
    }

    @Test
    void showsLivePersonDataAndOpensTheForm() throws Exception {
        // User 1 sees rows 7002, 7005 and 7006, and row 7005 has no nation, gender or work date.
        // The hyperlink on row index 1 therefore opens 7005. The opened page id ends with that pk,
        // and the form parameters carry its employee and name.
        assertInOrder(FormHost.run(processList("1", "list:username,nation,gender,workdate", "hyperlink:username@1")),
                "[bos_list] cells #7002: username=张三, nation=汉族, gender=男, workdate=",
                "[bos_list] cells #7005: username=赵六, nation=null, gender=null, workdate=null",
                "[bos_list] cells #7006: username=孙七, nation=汉族, gender=男, workdate=201109",
                "[bos_list] showForm soebs_appediformview MainNewTabPage pk=7005 ADDNEW page=soebs_appedirecordmenu-page1appointing_7005 "
                        + "{\"formId\":\"soebs_appediformview\",\"globalpersonid\":0,\"resource\":\"1\",\"billid\":7005,\"id\":7005,"
                        + "\"is_finish_appremreg\":\"1\",\"employeeid\":3002,\"username\":\"赵六\",\"fileId\":7005,\"page_resource\":\"2\"}");
    }

    @Test
    void permissionByAuthorisingOrgKeepsRowsWithoutAuthority() throws Exception {
        // For user 2, the data-permission filter keeps rows whose authority entry has org 100 and
        // rows with no authority entry. Row 7006 has no entry and is kept, while 7005 is dropped.
        // Because 7005 is gone, row index 1 now opens 7006.
        assertInOrder(FormHost.run(processList("2", "select:7005", "hyperlink:username@1", "op:refresh")),
                "[bos_list] data permission [authorityentry.authorg in [100] or (authorityentry = null)]",
                "[bos_list] row {id=7002, username=张三, authorityentry=[{id=51, authorg=#100}]}", "[bos_list] row {id=7006, username=孙七}",
                "[bos_list] showForm soebs_appediformview MainNewTabPage pk=7006 ADDNEW page=soebs_appedirecordmenu-page1appointing_7006 "
                        + "{\"formId\":\"soebs_appediformview\",\"globalpersonid\":0,\"resource\":\"1\",\"billid\":7006,\"id\":7006,"
                        + "\"is_finish_appremreg\":\"1\",\"employeeid\":3003,\"username\":\"孙七\",\"fileId\":7006,\"page_resource\":\"2\"}",
                "[bos_list] op refresh ok");
        // User 3 has no query right. The same refusal is printed twice before the refresh is
        // cancelled.
        assertInOrder(FormHost.run(processList("3", "filter", "hyperlink:username@0", "op:refresh")),
                "[bos_list] error 无“任免流程审批表”的“查询”权限，请联系管理员。",
                "[bos_list] error 无“任免流程审批表”的“查询”权限，请联系管理员。", "[bos_list] op refresh cancelled");
    }
}
