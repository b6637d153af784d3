/*
 * Exercises the reserve-cadre file list: filter defaults, cells, hyperlinks and the toolbar items
 * for delete history, remove, delay and new. A delay dialog is attached so the one-click delay can
 * run end to end. DATA is shared by the other reserve-cadre tests.
 */
package kd.sihc.soebs.formplugin.web.bakcadre;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class BakCadreListPluginTest {
    /**
     * Shared test data for every test in this package, loaded with --data.
     */
    static final String DATA = "src/test/resources/bakcadre/bakcadre.json";

    @Test
    void activeFilesTheirLinksAndOperations() throws Exception {
        // The link to the exit application is refused for lack of permission. Delete history with
        // no selection shows the select tip. Remove opens an exit application with resourceType 1,
        // and expiration opens the delay dialog. The first ok, without a reason, fails both files.
        // The second runs the expiration, and it succeeds only for 3000000001 because 3000000003
        // is not effective.
        List<String> out = FormHost.run("soebs_bakcadrefilelist", BakCadreListPlugin.class.getName(), "--bill", "soebs_bakcadrefile",
            "--data", DATA, "--form", "soebs_putoffbakcadrefile=" + BakCadreDelayPlugin.class.getName(),
            "filterinit", "filtercolumn:manageorg.name", "list:employee.name,attanum", "hyperlink:employee_name@0",
            "hyperlink:removebakapply@0", "select:", "item:tbldelhis=delhisversion", "select:3000000001,3000000002",
            "item:tblremove=remove", "select:3000000001,3000000003", "item:tblexp=pre_expiration", "@soebs_putoffbakcadrefile:set:period=6",
            "@soebs_putoffbakcadrefile:op:ok", "@soebs_putoffbakcadrefile:set:delayreason=延长考察",
            "@soebs_putoffbakcadrefile:op:ok", "item:tblnew=new", "closed:tblnew=\"1\"");
        // the manage orgs of the data (5001, 5002) are the filter column's choices: the first is the default
        assertInOrder(out, "[soebs_bakcadrefilelist] filterColumn manageorg.number default 5001",
            "[soebs_bakcadrefilelist] filterColumn manageorg.name [id in [5001, 5002]]",
            "[soebs_bakcadrefilelist] cells #3000000001: employee.name=李四, attanum=附件2",
            "[soebs_bakcadrefilelist] cells #3000000002: employee.name=王五, attanum=附件0",
            "[soebs_bakcadrefilelist] showForm soebs_bakcadreviewinfo MainNewTabPage ADDNEW page=soebs_bakcadrefilelist-page13000000001 "
                + "{\"assignment\":3000000301,\"mainassignment\":3000000301,\"empposorgrel\":3000000201,\"employee\":3000000101,"
                + "\"entity\":\"soebs_bakcadrefile\",\"fileId\":3000000001}",
            "[soebs_bakcadrefilelist] tip 无后备干部退出申请的权限。",
            "[soebs_bakcadrefilelist] tip 请选择要执行的数据。",
            "[soebs_bakcadrefilelist] showForm soebs_removebakapply MainNewTabPage ADDNEW {\"ids\":[3000000001,3000000002],\"resourceType\":\"1\"}",
            "[soebs_bakcadrefilelist] showForm soebs_putoffbakcadrefile Modal ADDNEW {\"id\":[3000000001,3000000003]}",
            "[soebs_bakcadrefilelist] operationResult 一键延期 OperationResult{success=false, successPkIds=[], errors=[3000000001: "
                + "E101 李四：请填写延期原因和延期期限。, 3000000003: E100 张三：请填写延期原因和延期期限。]}",
            "operate expiration soebs_bakcadrefile [3000000001, 3000000003] {currbizappid=null, period=6, reason=\"延长考察\"}",
            "[soebs_bakcadrefilelist] operationResult 一键延期 OperationResult{success=false, successPkIds=[3000000001], errors=[3000000003: "
                + "E100 张三：后备干部档案不在生效中，不能延期。]}",
            "[soebs_bakcadrefilelist] showForm soebs_bakcadrefile MainNewTabPage ADDNEW",
            "[soebs_bakcadrefilelist] success 保存成功。");
        // After the delay, file 3000000001 is saved with the reason entered in the dialog.
        assertTrue(out.contains("save soebs_bakcadrefile {businessstatus=1, createtime=2024-01-02, iscurrentversion=true, assignment=#3000000301, "
            + "exptipdate=2025-06-30, empposorgrel=#3000000201, removebakappid=3000000701, id=3000000001, employee=#3000000101, manageorg=#5001, "
            + "expstatus=1, delayreason=延长考察}"));
    }
}
