/*
 * Covers three read-only views: the researcher composite view, the researcher approval view and
 * the report bill view. Each one fills text fields with their value, or with the - placeholder
 * when the value is empty.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researcher;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

/** The researcher's detail panels and the report bill's view. */
class ResearcherViewPanelsTest {
    private static final String DATA = "src/test/resources/bakcadre/research/research.json";

    @Test
    void theResearchAndApprovalFieldsShowTheirValuesOrThePlaceholder() throws Exception {
        // Researcher 501 has meeting and talk values, but no group leader and no report
        // description.
        List<String> out = FormHost.run("soebs_researchercomview", ResearcherComViewEdit.class.getName(), "--data", DATA, "--pk", "501");
        assertInOrder(out, "[soebs_researchercomview] remeetsubjcet setText 干部会",
            "[soebs_researchercomview] talkopinion setText 同意",
            "[soebs_researchercomview] groupleader setText -",
            "[soebs_researchercomview] rereportdesc setText -");
    }

    @Test
    void theReportTabShowsOnlyWithReportData() throws Exception {
        // Researcher 501 has report data, so the report tab is shown, while the survey tab stays
        // the active one.
        assertInOrder(FormHost.run("soebs_researcherviewappr", ResearcherApprViewPlugin.class.getName(), "--data", DATA, "--pk", "501"),
            "[soebs_researcherviewappr] researchtype setText 调研会、档案审核",
            "[soebs_researcherviewappr] setVisible true [tab_reportinfo]",
            "[soebs_researcherviewappr] tabap activeTab tab_baksurvey");
        // Researcher 502 has a single research type and no report data, so the report tab is
        // hidden.
        assertInOrder(FormHost.run("soebs_researcherviewappr", ResearcherApprViewPlugin.class.getName(), "--data", DATA, "--pk", "502"),
            "[soebs_researcherviewappr] researchtype setText 个别谈话",
            "[soebs_researcherviewappr] setVisible false [tab_reportinfo]");
    }

    @Test
    void aReportBillShowsItsFieldsOrThePlaceholder() throws Exception {
        // Bill 900 shows its subject and reporting org as text, and its empty description becomes
        // -.
        assertInOrder(FormHost.run("soebs_reportapprview", ReportApprovalViewPlugin.class.getName(), "--data", DATA, "--pk", "900"),
            "[soebs_reportapprview] idensubject setText 2024年度调研",
            "[soebs_reportapprview] reportorg setText 集团总部",
            "[soebs_reportapprview] reportdesc setText -");
    }
}
