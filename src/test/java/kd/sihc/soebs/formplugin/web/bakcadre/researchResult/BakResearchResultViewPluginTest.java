/*
 * Opens a research result in view mode and checks how its type flags decide which panels are
 * visible, and how its fields are filled as text.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researchResult;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class BakResearchResultViewPluginTest {
    @Test
    void theTypeFlagsShowTheirPanelsAndEmptyFieldsThePlaceholder() throws Exception {
        List<String> out = FormHost.run("soebs_researchresult", BakResearchResultViewPlugin.class.getName(),
            "--data", "src/test/resources/bakcadre/research/research.json", "--pk", "501");
        // The type text joins two types with 、, and the two matching panels show while the talk
        // panel stays hidden. An empty talk date shows the placeholder -.
        assertInOrder(out, "[soebs_researchresult] researchtype setText 调研会、档案审核",
            "[soebs_researchresult] op nextstep ok",
            "[soebs_researchresult] setVisible true [flexresearchmeet]",
            "[soebs_researchresult] setVisible false [flexresearchtalk]",
            "[soebs_researchresult] setVisible true [flexpersonfilereview]",
            "[soebs_researchresult] remeetsubjcet setText 干部会",
            "[soebs_researchresult] talkdate setText -",
            "[soebs_researchresult] groupmember setText 李四");
    }
}
