/*
 * Drives the create-backup-file form through FormHost, with a config child form bound to
 * CreateBakFileConfigPlugin. Confirming the child's date must write that date only into the rows
 * that were selected on the parent.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.config;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class CreateBakFileConfigPluginTest {
    @Test
    void theMeetingTimeGoesToTheSelectedParentRowsOnly() throws Exception {
        // Rows 0 and 2 are selected before the child form opens, so row 1 acts as the control row
        // that must keep a null meeting time.
        List<String> out = FormHost.run("soebs_createbakfile", "kd.bos.form.plugin.AbstractFormPlugin", "--data",
            "src/test/resources/bakcadre/bakcadre.json", "--pk", "3000000801", "--form",
            "soebs_createbakfileconfig=" + CreateBakFileConfigPlugin.class.getName(), "show:soebs_createbakfileconfig",
            "rows:entryentity=0,2", "@soebs_createbakfileconfig:set:validdate=2024-05-01", "@soebs_createbakfileconfig:click:btnok",
            "get:meettime@0", "get:meettime@1", "get:meettime@2");
        // The child's sendFormAction line must come before the parent's values, which shows the
        // parent is updated through that action.
        assertInOrder(out, "[soebs_createbakfileconfig] sendFormAction soebs_createbakfile",
            "[soebs_createbakfile] value meettime@0=2024-05-01", "[soebs_createbakfile] value meettime@1=null",
            "[soebs_createbakfile] value meettime@2=2024-05-01");
    }
}
