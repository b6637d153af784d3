package kd.sihc.soebs.formplugin.web.cadre.info;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class CadreFileInfoWithToolPluginTest {
    private static final String F = "[soebs_cadrefiledetail] ";

    private static List<String> run(String fileId, String... more) throws Exception {
        String[] open = {"soebs_cadrefiledetail", CadreFileInfoWithToolPlugin.class.getName(), "--data",
            "src/test/resources/cadre/info/tool.json", "--param", "fileId=" + fileId, "--param", "entity=\"soebs_cadrefile\""};
        String[] args = new String[open.length + more.length];
        System.arraycopy(open, 0, args, 0, open.length);
        System.arraycopy(more, 0, args, open.length, more.length);
        return FormHost.run(args);
    }

    @Test
    void modesSwitchAndBothExportsMeetTheRefusingLicence() throws Exception {
        List<String> out = run("3000000001", "op:changeapproval", "op:changecadre", "op:donothing_approval", "op:donothing_approvaldoc");
        assertInOrder(out, F + "labelap setText 当前模式：全信息集", F + "op changeapproval ok", F + "setVisible true [flex_approval]",
            F + "labelap setText 当前模式：任免审批表",
            F + "showForm soebs_appediform InContainer in flex_approval pk=61 ADDNEW {\"resource\":\"0\",\"employeeid\":1001,\"page_resource\":\"1\",\"fileId\":3000000001}",
            F + "showForm soebs_cadrefileinfo InContainer in flex_cadre ADDNEW {\"entity\":\"soebs_cadrefile\",\"fileId\":3000000001}",
            "licence service verifyCertByPid: refused",
            F + "showForm soebs_certverifynotice Modal ADDNEW {\"certMsgTop\":\"导出任免审批表lrmx：许可校验未通过。\",\"certMsgPersons\":\"张三\"}",
            "licence service verifyCertByPid: refused",
            F + "showForm soebs_certverifynotice Modal ADDNEW {\"certMsgTop\":\"导出任免审批表docx：许可校验未通过。\",\"certMsgPersons\":\"张三\"}");
        assertFalse(out.stream().anyMatch(line -> line.contains(" download ")));
    }

    @Test
    void everyOperationChecksOfficeManagementAndDataRight() throws Exception {
        String gone = F + "error 已不是您当前管理的在任干部。";
        assertInOrder(run("3000000002", "op:changeapproval"), gone, F + "op changeapproval cancelled");
        assertInOrder(run("3000000003", "op:donothing_approval"), gone, F + "op donothing_approval cancelled");
        assertInOrder(run("3000000001", "--parent", "soebs_cadrefile={\"cancelDataRight\":true}", "op:changecadre"),
            F + "confirm[] 对不起，您的数据权限已发生变更，无法继续操作，请重新打开页面。 None", F + "op changecadre cancelled");
    }
}
