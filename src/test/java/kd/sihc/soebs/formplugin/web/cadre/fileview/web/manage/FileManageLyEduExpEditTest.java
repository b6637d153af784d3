package kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;
import static kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage.ERManFileCommonAttListTplReformListPluginTest.DATA;
import static kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage.ERManFileCommonAttListTplReformListPluginTest.FILE_INFO;
import static kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage.ERManFileCommonAttListTplReformListPluginTest.fileInfo;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;
import kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage.soebs.CadrePerEduExpList;

class FileManageLyEduExpEditTest {
    @Test
    void educationRecordKeepsOneCadreHighestDegreeAndAddsCertificates() throws Exception {
        List<String> out = FormHost.run("soebs_pereduexp_ly", FileManageLyEduExpEdit.class.getName(), "--data", DATA, "--pk", "701",
                "--setting", "isopenocr=true", "--parent", FILE_INFO,
                "--model", fileInfo("{\"entity\":\"soebs_bakcadrefile\",\"employee_id\":7001,\"fileid\":5000000001}"),
                "--parent", "soebs_pereduexplist={\"billFormId\":\"soebs_bakcadrefile\",\"fileId\":5000000001}",
                "--form", "soebs_pereduexplist=" + CadrePerEduExpList.class.getName(),
                "--form", "soebs_neweduattach=" + NewEduAttachPlugin.class.getName(),
                "set:graduateschool={\"id\":1099}", "set:ishighestdegree=true", "op:save", "set:edunature={\"id\":1010}", "op:save",
                "click:hrefaddcert", "@soebs_neweduattach:set:attachmentfield=[{\"fbasedataid\":{\"id\":1,\"url\":\"d.png\"}}]@0",
                "@soebs_neweduattach:get:uploader@0", "@soebs_neweduattach:click:btnok", "@soebs_neweduattach:close", "get:expcert");
        assertInOrder(out,
                "licence service verifyCertCount: refused",
                "[soebs_pereduexp_ly] setVisible true [ocrtipshide]", "[soebs_pereduexp_ly] setVisible false [ishighestdegree]",
                "[soebs_pereduexp_ly] setEnable true [schoolrecord]", "[soebs_pereduexp_ly] tip 本教育经历将成为最高学历。",
                "[soebs_pereduexp_ly] tip 仅“学历性质”为“普通全日制”、“非全日制”时，“干部最高学历”可填写为“是”",
                "[soebs_pereduexp_ly] op save cancelled", "[soebs_pereduexp_ly] op save ok", "[soebs_pereduexplist] refresh",
                "[soebs_pereduexp_ly] showForm soebs_neweduattach Modal ADDNEW {\"hasAttachEducerttype\":\"[\\\"1010\\\"]\"}",
                "[soebs_neweduattach] setValue atttype[0]={enable=1, name=学位证, id=1020, status=C}",
                "[soebs_neweduattach] value uploader@0=管理员", "[soebs_neweduattach] pageCache ok=1",
                "licence service verifyCertCount: refused",
                "[soebs_pereduexp_ly] value expcert=[{certtype=#1010, id=7011}, {certtype={enable=1, name=学位证, id=1020, status=C}, "
                        + "attachmentfield=[{fbasedataid=#1}]}]",
                "save hrpi_pereduexp {iscadrehighestdegree=0, id=703, employee=#7002, edunature=#1010}");
        // a full-time highest degree leaves the part-time record's flag alone
        assertFalse(out.stream().anyMatch(line -> line.contains("id=702")));
    }

    @Test
    void aSaveRefusedAfterThisPlugInWritesNoOtherRecord() throws Exception {
        // the common attachment plug-in, after this one, refuses the save: backup cadre file 502 is no longer valid
        List<String> out = FormHost.run("soebs_pereduexp_ly", FileManageLyEduExpEdit.class.getName() + ","
                        + ERManFileCommonAttPlugin.class.getName(), "--data", DATA, "--pk", "701",
                "--param", "entity=soebs_bakcadrefile", "--param", "fileId=502", "--parent", FILE_INFO,
                "--model", fileInfo("{\"entity\":\"soebs_bakcadrefile\",\"employee_id\":7001,\"fileid\":5000000001}"),
                "--parent", "soebs_pereduexplist={\"billFormId\":\"soebs_bakcadrefile\",\"fileId\":5000000001}",
                "--form", "soebs_pereduexplist=" + CadrePerEduExpList.class.getName(),
                "set:edunature={\"id\":1010}", "op:save");
        assertInOrder(out, "[soebs_pereduexp_ly] setValue edunature=#1010", "[soebs_pereduexp_ly] op save cancelled");
        assertFalse(out.stream().anyMatch(line -> line.startsWith("save hrpi_pereduexp ")), String.join("\n", out));
    }
}
