package kd.sihc.soebs.formplugin.web.cadre.probation;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class CadreProbationDetailPluginTest {
    @Test
    void headerCardResultsNewestFirstAndEnterResultThenABillWithoutGenderOrBirthday() throws Exception {
        List<String> out = FormHost.run("soebs_cadreprobation", CadreProbationDetailPlugin.class.getName(),
            "--data", "src/test/resources/cadre/probation/probation.json", "--pk", "3000004001", "op:enterresult");
        int age = java.time.Period.between(java.time.LocalDate.of(1980, 7, 1), java.time.LocalDate.now()).getYears();
        assertInOrder(out, "[soebs_cadreprobation] caption 干部试用期管理-张三 VIEW", "[soebs_cadreprobation] name setText 张三",
            "[soebs_cadreprobation] headsculpture setUrl http://localhost/ierp/image/download.do?path=photo/e001.png", "[soebs_cadreprobation] setVisible true [probationary]",
            "[soebs_cadreprobation] setVisible true [enterresult]", "[soebs_cadreprobation] age setText " + age,
            "[soebs_cadreprobation] setValue regluaresult[0]=延长试用期", "[soebs_cadreprobation] setValue attachmentfield1[0]=[]",
            "[soebs_cadreprobation] setValue operatordate[0]=2024-10-01", "[soebs_cadreprobation] setValue ptycmmteattendnum[0]=11",
            "[soebs_cadreprobation] setValue attachmentfield1[0]=[1000003]",
            "[soebs_cadreprobation] entryentity row 1 visible false [attachmentfield1]",
            "mutex soebs_cadreprobation enterresult 3000004001 locked",
            "[soebs_cadreprobation] showForm soebs_recdiscdecisions Modal ADDNEW {\"enterresult\":3000004001}");
        out = FormHost.run("soebs_cadreprobation", CadreProbationDetailPlugin.class.getName(),
            "--data", "src/test/resources/cadre/probation/probation.json", "--pk", "3000004002");
        assertInOrder(out, "[soebs_cadreprobation] setVisible false [vectorap]", "[soebs_cadreprobation] setVisible true [completed]",
            "[soebs_cadreprobation] setVisible false [enterresult]", "[soebs_cadreprobation] setVisible false [vectorap1]");
    }

    @Test
    void aSecondEnterResultOnALockedBillOpensNoSecondDialog() throws Exception {
        List<String> out = FormHost.run("soebs_cadreprobation", CadreProbationDetailPlugin.class.getName(),
            "--data", "src/test/resources/cadre/probation/probation.json", "--pk", "3000004001", "op:enterresult", "op:enterresult");
        assertInOrder(out, "mutex soebs_cadreprobation enterresult 3000004001 locked",
            "[soebs_cadreprobation] showForm soebs_recdiscdecisions Modal ADDNEW {\"enterresult\":3000004001}",
            "mutex soebs_cadreprobation enterresult 3000004001 already locked", "[soebs_cadreprobation] tip locked");
        assertEquals(1, out.stream().filter(line -> line.startsWith("[soebs_cadreprobation] showForm soebs_recdiscdecisions ")).count());
    }
}
