/*
 * Imports added people into a research task and checks the template, the per-row refusals and the
 * filled rows.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researchtask;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;

import org.junit.jupiter.api.Test;

import host.FormHost;

class AddPersonEntryImportEditTest {
    @Test
    void importedRowsBecomeEmployeesWithTheirPositions() throws Exception {
        // The template columns here are addnumberimport and addworkstartdate. Refused rows include
        // an existing researcher and a person with no valid assignment. The first accepted row
        // fills company, employee, department and position.
        assertInOrder(FormHost.run("soebs_researchtask", AddPersonEntryImportEdit.class.getName(),
                "--data", "src/test/resources/bakcadre/research/research.json", "--pk", "201", "template:addpersonentity",
                "import:addpersonentity=src/test/resources/bakcadre/research/addrows.json"),
            "[soebs_researchtask] template addpersonentity (2): addnumberimport *工号 (required), addworkstartdate *入职日期 (required)",
            "import Sheet1 row 2: 调研人员已存在。",
            "import Sheet1 row 4: 调研人员不在权限范围内，请核实数据。",
            "import Sheet1 row 5: 未识别到“工号”，请重新填写。",
            "import Sheet1 row 6: 人员不存在，请核对工号和用工开始日期。",
            "import Sheet1 row 7: 无有效任职经历，请核实数据。",
            "[soebs_researchtask] setValue addcompany[0]=#1",
            "[soebs_researchtask] setValue addemployee[0]=#12",
            "[soebs_researchtask] setValue adddepart[0]=#101",
            "[soebs_researchtask] setValue addposition[0]=#201",
            "[soebs_researchtask] setValue addemployee[1]=#15");
    }
}
