package kd.sihc.soebs.formplugin.web.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

/**
 * Opens the parameter config page from another page and walks it through modify, save, modify,
 * cancel and close. Modify swaps the toolbar to save and cancel; cancel swaps it back and reloads
 * the saved record. Close sends a form action to the page that opened it and closes that page. The
 * tip that the transfer hold position is disabled is printed twice in the run.
 */
class ParamConfigPluginTest {
    @Test
    void viewModifySaveCancelAndCloseOfTheParameterRecord() throws Exception {
        // This prefix routes an action to the child page soebs_paramconfig instead of the opening
        // page.
        String form = "@soebs_paramconfig:";
        // The opening page soecadm_appremconf runs only the platform's base form plugin; show:
        // opens the parameter page from it.
        List<String> out = FormHost.run("soecadm_appremconf", "kd.bos.form.plugin.AbstractFormPlugin",
            "--data", "src/test/resources/config/config.json", "--form", "soebs_paramconfig=" + ParamConfigPlugin.class.getName(),
            "show:soebs_paramconfig", form + "item:bar_modify=modify", form + "set:remark=v2", form + "item:bar_save=save",
            form + "item:bar_modify=modify", form + "set:remark=v3", form + "item:bar_cancel=cancel", form + "get:remark",
            form + "item:bar_close=close");
        String tip = "[soebs_paramconfig] tip \"调动暂挂职位\"已被禁用，请修改。";
        assertEquals(2, out.stream().filter(tip::equals).count());
        // Takes the lines between the first modify's success and the next set action. That
        // captures, in order, exactly the visibility changes that modify makes.
        List<String> modify = out.subList(out.indexOf("[soebs_paramconfig] op modify ok") + 1, out.indexOf("> " + form + "set:remark=v2"));
        assertEquals(Arrays.asList("[soebs_paramconfig] setVisible true [bar_save]", "[soebs_paramconfig] setVisible false [bar_modify]",
            "[soebs_paramconfig] setVisible false [bar_close]", "[soebs_paramconfig] setVisible true [bar_cancel]"), modify);
        assertTrue(out.contains("[soebs_paramconfig] setVisible false [bar_cancel]"));
        // cancel reloads the saved record
        assertTrue(out.contains("[soebs_paramconfig] value remark=v2"));
        assertTrue(out.contains("[soecadm_appremconf] close"));
        assertTrue(out.contains("[soebs_paramconfig] sendFormAction soecadm_appremconf"));
        // Only the first edit reaches the store: remark v2 is saved, and v3 is thrown away by
        // cancel.
        assertTrue(out.contains("save soebs_paramconfig {moveposi=#801, dismissposi=#802, remark=v2, id=7}"));
    }
}
