/*
 * Covers the message whitelist list. The add item opens an employee picker, and its callback adds
 * each picked employee unless that person is already listed. A single refused pick gives an error
 * tip. A mixed pick gives a success tip plus an operation result form summing up. A user without
 * the add right is stopped before any form opens.
 */
package kd.sihc.soebs.formplugin.web.msgwhitelist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import host.FormHost;

class MessageWhiteListPluginTest {
    private static final String DATA = "src/test/resources/msgwhitelist/whitelist.json";

    @Test
    void theListInCadreOrderAndAddingRefusesTheListed() throws Exception {
        // The first add picks 1102, which is new. The second picks 1101, already listed, together
        // with 1103.
        List<String> out = FormHost.run("soebs_msgwhitelist", MessageWhiteListPlugin.class.getName(), "--data", DATA,
            "item:tbladd", "closed:employee_call_back=rows:1102", "item:tbladd", "closed:employee_call_back=rows:1101,1103",
            "list:employee.name,company,depemp,position,stdposition,job");
        assertTrue(out.contains("[soebs_msgwhitelist] success 新增成功。"));
        // The title counts the two picks of the second add, one added and one refused. errorMsg
        // holds one refusal text per refused employee.
        assertTrue(out.contains("[soebs_msgwhitelist] showForm bos_operationresult Modal ADDNEW {\"title\":\"共2条单据，新增成功1条，失败1条。\","
            + "\"errorMsg\":[\"张三在消息白名单列表中已存在，无法重复添加。\"]}"));
        // Rows print as 1000003, 1000001 and 5001. The row without position data prints null for
        // company, department, position, standard position and job.
        assertEquals(Arrays.asList(
            "[soebs_msgwhitelist] cells #1000003: employee.name=王五, company=null, depemp=null, position=null, stdposition=null, job=null",
            "[soebs_msgwhitelist] cells #1000001: employee.name=李四, company=集团, depemp=人力部, position=人力经理, stdposition=经理, job=人力",
            "[soebs_msgwhitelist] cells #5001: employee.name=张三, company=集团, depemp=财务部, position=财务总监, stdposition=总监, job=财务"),
            out.stream().filter(line -> line.contains("cells")).collect(Collectors.toList()));
        // A saved entry carries the employee, that employee's position relation and cadre file,
        // status C, enable 1, and the current user 1 as creator.
        assertTrue(out.contains("save soebs_msgwhitelist {employee=1102, empposorgrel=1302, cadrefile=702, status=C, enable=1, creator=1, id=1000001}"));
    }

    @Test
    void addingOneListedEmployeeOrWithoutPermissionIsRefused() throws Exception {
        List<String> out = FormHost.run("soebs_msgwhitelist", MessageWhiteListPlugin.class.getName(), "--data", DATA,
            "item:tbladd", "closed:employee_call_back=rows:1101");
        assertTrue(out.contains("[soebs_msgwhitelist] error 张三在消息白名单列表中已存在，无法重复添加。"));
        // --user 2 runs as a user without the add right, and the click alone is refused.
        out = FormHost.run("soebs_msgwhitelist", MessageWhiteListPlugin.class.getName(), "--data", DATA, "--user", "2", "item:tbladd");
        assertTrue(out.contains("[soebs_msgwhitelist] error 无“消息白名单”的“新增”权限，请联系管理员。"));
        // No form is shown, so the permission check runs before the employee picker opens.
        assertTrue(out.stream().noneMatch(line -> line.contains("showForm")));
    }
}
