/*
 * Previews an employee's cadre template as a PDF print task and checks how the template field
 * reacts to the F7, to a change and to being cleared.
 */
package kd.sihc.soebs.formplugin.web.bakcadre;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class ViewEmpCadreTplPluginTest {
    @Test
    void previewWithTheDefaultSwitchAndClearingKeepsTheTemplate() throws Exception {
        // The assignment to print comes in as a parameter.
        List<String> out = FormHost.run("soebs_viewempcadretpl", ViewEmpCadreTplPlugin.class.getName(), "--data",
            BakCadreListPluginTest.DATA, "--param", "hspm_assignmentquery=3000000301", "f7:printtemplate",
            "set:printtemplate={\"id\":8002}", "set:printtemplate=null", "item:refresh");
        // The first print uses TPL_A, and the F7 offers only template 8002. Choosing 8002 prints
        // with TPL_B, clearing the field puts 8002 back, and refresh prints again with TPL_B.
        assertInOrder(out, "print tpl TPL_A pks [3000000301] pdf -> task 1000001",
            "[soebs_viewempcadretpl] iframeap src http://localhost/ierp/api/print/download.do?taskId=1000001&attachId=1000002",
            "[soebs_viewempcadretpl] f7 printtemplate filters [id in [8002]]",
            "print tpl TPL_B pks [3000000301] pdf -> task 1000007",
            "[soebs_viewempcadretpl] setValue printtemplate=null",
            "[soebs_viewempcadretpl] setValue printtemplate=#8002",
            "> item:refresh",
            "print tpl TPL_B pks [3000000301] pdf -> task 1000013",
            "[soebs_viewempcadretpl] op refresh ok");
    }
}
