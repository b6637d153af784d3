package kd.sihc.soebs.formplugin.web.cadre;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class CadreFileListPluginTest {
    static final String DATA = "src/test/resources/cadre/cadrefile.json";
    private static final String L = "[soebs_cadrefile] ";

    @Test
    void listsInServiceFilesOpensThemTransfersAndChecksTheLicenceBeforeDownloadCvAndExport() throws Exception {
        List<String> out = FormHost.run("soebs_cadrefile", CadreFileListPlugin.class.getName(), "--data", DATA,
                "filterinit", "filtervalue:manageorg.id=8001,8002", "filter", "hyperlink:employee_name@0", "hyperlink:employee_name@4",
                "select:5000000001,5000000002", "op:transmit", "closed:soebs_cadrefile_transmit=result:5000000002=已有在途转交",
                "closed:soebs_cadrefile_transmit=result:", "op:donothing_approvals", "op:viewcadrecv", "op:export_from_list_hr",
                "export:number,mergelistcolumnap");
        assertInOrder(out, L + "filterColumn manageorg.name default 8001",
                L + "filter [manageorg.id in [8001, 8002], iscurrentversion = 1, datastatus = 1, businessstatus = 1]"
                        + " order by rulesortnum asc,usersortnum asc");
        // rule then user sort order; CF-0007 is out of the user's data rule
        assertTrue(out.subList(0, out.indexOf("> hyperlink:employee_name@0")).stream().filter(l -> l.startsWith(L + "row "))
                .map(l -> l.replaceAll(".*number=(CF-\\d+).*", "$1")).reduce("", String::concat)
                .equals("CF-0007CF-0003CF-0002CF-0004CF-0001"));
        assertInOrder(out, L + "error 已不是您当前管理的在任干部。",
                L + "showForm soebs_cadrefileinfo_tool MainNewTabPage ADDNEW page=soebs_cadrefile-page15000000001 "
                        + "{\"assignment\":701,\"mainassignment\":701,\"employee\":501,\"entity\":\"soebs_cadrefile\",\"fileId\":5000000001}",
                L + "showForm soebs_cadrefile_transmit Modal ADDNEW {\"cadreFileId\":[5000000001,5000000002]}",
                L + "operationResult 转交档案 OperationResult{success=false, successPkIds=[], errors=[5000000002: CF-0002 李四：已有在途转交]}",
                L + "success 转交成功。", "licence service verifyCertCount: refused",
                L + "showForm soebs_certverifynotice Modal ADDNEW {\"certMsgTop\":\"导出任免审批表lrmx：许可校验未通过。\",\"certMsgPersons\":\"张三、李四\"}",
                L + "showForm soebs_certverifynotice Modal ADDNEW {\"certMsgTop\":\"查看干部履历：许可校验未通过。\",\"certMsgPersons\":\"张三\"}",
                L + "showForm soebs_certverifynotice Modal ADDNEW {\"certMsgTop\":\"引出：许可校验未通过。\",\"certMsgPersons\":\"张三、李四\"}",
                L + "op export_from_list_hr cancelled", L + "export [CF-0002, 李四]", L + "export [CF-0001, 张三]");
        assertTrue(out.stream().noneMatch(l -> l.contains("download") || l.contains("soebs_cadrecv")));
    }

    @Test
    void exportsWithoutTheMergedNameColumn() throws Exception {
        List<String> out = FormHost.run("soebs_cadrefile", CadreFileListPlugin.class.getName(), "--data", DATA, "export:number");
        assertInOrder(out, L + "export [CF-0002]", L + "export [CF-0001]");
    }

    @Test
    void refusesMoreThanHundredRowsForApprovalFormsAndOpeningWithoutQueryPermission() throws Exception {
        StringBuilder rows = new StringBuilder("select:5000000001");
        for (int i = 1; i <= 100; i++) {
            rows.append(",").append(i);
        }
        List<String> out = FormHost.run("soebs_cadrefile", CadreFileListPlugin.class.getName(), "--data", DATA,
                rows.toString(), "op:donothing_approvals", "--user", "2", "filter", "hyperlink:employee_name@0");
        assertInOrder(out, L + "tip 最多可选择100条数据执行。", L + "op donothing_approvals cancelled",
                L + "error 无“在任干部档案”的“查询”权限，请联系管理员。");
    }
}
