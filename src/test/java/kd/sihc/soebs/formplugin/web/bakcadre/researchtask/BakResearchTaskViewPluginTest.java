/*
 * Opens task 201 in view mode and checks how its plan, people, attachments and status are
 * rendered.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researchtask;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;

import org.junit.jupiter.api.Test;

import host.FormHost;

class BakResearchTaskViewPluginTest {
    @Test
    void aTaskShowsItsPlanPeopleAttachmentsAndStatus() throws Exception {
        // The plan name shows as text and the empty description as -. The attachment panel is
        // bound to the plan file, the empty recipient shows -, and exactly one of the two status
        // labels is visible.
        assertInOrder(FormHost.run("soebs_researchtaskview", BakResearchTaskViewPlugin.class.getName(),
                "--data", "src/test/resources/bakcadre/research/research.json", "--pk", "201"),
            "[soebs_researchtaskview] researchtype setText 调研会、档案审核",
            "[soebs_researchtaskview] label_name setText A计划",
            "[soebs_researchtaskview] label_des setText -",
            "[soebs_researchtaskview] setValue impemployee[1]=#12",
            "[soebs_researchtaskview] attachmentpanelap bindData [方案.docx]",
            "[soebs_researchtaskview] recipient setText -",
            "[soebs_researchtaskview] setVisible true [label_reping]",
            "[soebs_researchtaskview] setVisible false [label_resing]");
    }
}
