/*
 * Opens the approval form preview for three cadre files and checks the person list JSON it embeds
 * in the record form shown in previewflex. File 3002 has an approval record whose changed fields
 * override the HR data. File 3003 has a stored age time and an empty picture. File 3001 has no
 * record at all.
 */
package kd.sihc.soebs.formplugin.web.cadre.report;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class PreviewAppEdiFormFormPluginTest {
    /**
     * Passes the id quoted as a JSON string and returns every output line. The tests read only the
     * first line, the showForm line.
     */
    private static List<String> preview(String cadreFileId) throws Exception {
        return FormHost.run("soebs_previewappform_repo", PreviewAppEdiFormFormPlugin.class.getName(),
                "--data", CadreFileReportRptPluginTest.DATA, "--param", "cadreFileId=\"" + cadreFileId + "\"");
    }

    @Test
    void previewOverlaysTheApprovalRecordOnThePerson() throws Exception {
        String recorded = preview("3002").get(0);
        assertTrue(recorded.startsWith("[soebs_previewappform_repo] showForm soebs_appedirecord InContainer in previewflex"));
        // modfieldjson names gender and idcard; the age limit is computed from the birth month and type 1.
        assertTrue(recorded.contains("\\\"agetimedesc\\\":\\\"60周岁\\\",\\\"chuShengNianYue\\\":\\\"197512\\\","
                + "\\\"daoLingNianYue\\\":\\\"2035.12\\\",\\\"jiSuanNianLingShiJian\\\":\\\"202406\\\""));
        assertTrue(recorded.contains("\\\"shenFenZheng\\\":\\\"110101197512310011\\\",\\\"touXiangUrl\\\":\\\"/photo/lisi.jpg\\\","
                + "\\\"xianRenZhiWu\\\":\\\"分公司财务部副经理\\\",\\\"xingBie\\\":\\\"女\\\""));
        assertTrue(recorded.contains("\\\"zhaoPian\\\":\\\"cGhvdG8=\\\""));
        // A stored age time is taken as it is; no photo is set from an empty picture.
        String stored = preview("3003").get(0);
        // The stored description replaces the computed one, while the due month 2026.02 is still
        // birth month 196602 plus sixty years.
        assertTrue(stored.contains("\\\"agetimedesc\\\":\\\"延迟到龄\\\",\\\"chuShengNianYue\\\":\\\"196602\\\",\\\"daoLingNianYue\\\":\\\"2026.02\\\""));
        assertTrue(!stored.contains("zhaoPian") && stored.contains("\\\"jianKangZhuangKuang\\\":\\\"良好\\\""));
        // No record: the person as the HR records give it.
        assertTrue(preview("3001").get(0).endsWith("{\"showFirstPage\":\"1\",\"personList\":\"[{\\\"chuShengNianYue\\\":\\\"198005\\\","
                + "\\\"xianRenZhiWu\\\":\\\"人力资源部部长\\\",\\\"xingBie\\\":\\\"男\\\",\\\"xingMing\\\":\\\"张三\\\"}]\"}"));
    }
}
