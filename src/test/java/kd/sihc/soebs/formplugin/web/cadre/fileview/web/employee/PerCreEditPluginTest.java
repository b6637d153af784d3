/*
 * Drives the credential form plugin in three cases: a new record under the employee-file parent
 * with OCR switched on, a saved record in file-view mode, and a face-image upload on a new record.
 * The expected lines cover type-dependent fields, employee defaults, duplicate checks, the
 * birthday filled from the number, and the licence refusal that stops OCR.
 */
package kd.sihc.soebs.formplugin.web.cadre.fileview.web.employee;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class PerCreEditPluginTest {
    private static final String F = "[hrpi_percre] ";

    @Test
    void typeFieldsEmployeeDefaultsDuplicateNumberAndOcrBehindTheLicence() throws Exception {
        // Type 1010 sets isidentity=1 and type 1999 resets it. Employee 1001 has no default
        // attribute, and 1002 already has an ID-card credential. The number clashes with another
        // employee, which is reported on the parent form.
        List<String> out = FormHost.run("hrpi_percre", PerCreEditPlugin.class.getName(), "--data",
            "src/test/resources/cadre/fileview/employee.json", "--parent", "hspm_ermanfile", "--setting", "isopenocr=true",
            "set:credentialstype={\"id\":1010}", "set:employee={\"id\":1001}", "set:employee={\"id\":1002}", "set:number=110101199001011234",
            "set:faceimage=/img/idcard.jpg", "set:isnofixedterm=true", "set:credentialstype={\"id\":1999}");
        assertInOrder(out, F + "setVisible false [percretips]", F + "pageCache credentialsTypeId=1010",
            F + "updateControlMetadata faceimageshowlabel {\"id\":\"faceimageshowlabel\",\"key\":\"faceimageshowlabel\",\"text\":\"人像面\",\"grow\":0,\"forecolor\":\"#666666\"}",
            F + "setValue isidentity=1", F + "tip 张三的默认属性不存在，请手动填写默认属性。",
            F + "error 证件类型为“中国居民身份证”的证件信息已存在，请勿重复添加。", F + "setValue percardname=李四",
            "[hspm_ermanfile] error 证件号码与员工（姓名：张三，工号：E001）重复，请修改。", F + "sendFormAction hspm_ermanfile",
            F + "setValue birthday=1990-01-01", "licence service verifyCertCount: refused",
            F + "setValue expirationdate=null", F + "setEnable false [expirationdate]",
            F + "clientAction setVisible {\"visible\":true,\"keys\":[\"attachmentpanelap_std\"],\"policy\":\"\"}", F + "setValue isidentity=0");
        // With the licence refused, no loading mask is shown for recognition.
        assertFalse(out.stream().anyMatch(line -> line.contains("showLoading")));
    }

    @Test
    void inFileViewModeHiddenFieldsDropTheirMustInputOnSave() throws Exception {
        List<String> out = FormHost.run("hrpi_percre", PerCreEditPlugin.class.getName(), "--data",
            "src/test/resources/cadre/fileview/employee.json", "--pk", "801", "--param", "fileview=1", "op:save");
        // The mustInput changes appear after the save action line and before the save result, so
        // they run within the save.
        assertInOrder(out, "> op:save", "property countrycode mustInput false", "property nationality mustInput false", F + "op save ok");
    }

    @Test
    void frontImageUploadedOnANewRecordWithUnchangedTypeRaisesNoError() throws Exception {
        List<String> out = FormHost.run("hrpi_percre", PerCreEditPlugin.class.getName(), "--data",
            "src/test/resources/cadre/fileview/employee.json", "--parent", "hspm_ermanfile", "--setting", "isopenocr=true",
            "set:faceimage=/img/a.jpg");
        assertInOrder(out, "> set:faceimage=/img/a.jpg", F + "setValue faceimage=/img/a.jpg");
        // Neither the upload nor any check it triggers may raise an exception.
        assertFalse(out.stream().anyMatch(line -> line.startsWith("exception")));
    }
}
