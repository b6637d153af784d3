/*
 * Checks the researcher view form: its title and hidden bar items, the head card, and how save and
 * update reopen the record.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researcher;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;

import org.junit.jupiter.api.Test;

import host.FormHost;

class ResearcherViewFormPluginTest {
    private static final String DATA = "src/test/resources/bakcadre/research/research.json";

    @Test
    void aReportedPersonShowsItsCardAndReopensReadOnlyAfterSave() throws Exception {
        // Without resourceType, the title uses the 呈报人员 prefix. After save, the form reopens the
        // same record read-only with saveOp set to success, shows the success message and closes
        // itself.
        assertInOrder(FormHost.run("soebs_researcherview", ResearcherViewFormPlugin.class.getName(), "--data", DATA, "--pk", "501", "op:save"),
            "[soebs_researcherview] setFormTitle 呈报人员-张三",
            "[soebs_researcherview] setVisible false [bar_saveandnew]",
            "[soebs_researcherview] setVisible false [baritemap]",
            "[soebs_researcherview] headseniority setText 司龄3.4年",
            "[soebs_researcherview] setVisible false [flexheadgender]",
            "[soebs_researcherview] imageap setUrl /images/head/11.png",
            "[soebs_researcherview] showForm soebs_researcherview MainNewTabPage pk=501 VIEW {\"saveOp\":\"success\"}",
            "[soebs_researcherview] success 保存成功。",
            "[soebs_researcherview] close");
        // resourceType 2 switches the title prefix, and update opens the researchernew form in
        // edit mode before closing this one.
        assertInOrder(FormHost.run("soebs_researcherview", ResearcherViewFormPlugin.class.getName(), "--data", DATA, "--pk", "502",
                "--param", "resourceType=\"2\"", "op:update"),
            "[soebs_researcherview] setFormTitle 调研人员-李四",
            "[soebs_researcherview] showForm soebs_researchernew MainNewTabPage pk=502 EDIT",
            "[soebs_researcherview] close");
    }
}
