/*
 * Runs SihcXKBillListPlugin on soebs_cadrefile twice, once with the xk=true setting and once
 * without it, and checks that xktblshared is hidden only in the first run.
 */
package kd.sihc.soebs.formplugin.web;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class SihcXKBillListPluginTest {
    private static final String PLUGIN = SihcXKBillListPlugin.class.getName();

    @Test
    void hidesSharedToolbarOnlyInXkEnvironment() throws Exception {
        assertTrue(FormHost.run("soebs_cadrefile", PLUGIN, "--setting", "xk=true")
                .contains("[soebs_cadrefile] setVisible false [xktblshared]"));
        List<String> elsewhere = FormHost.run("soebs_cadrefile", PLUGIN);
        // Any setVisible line at all fails this run, not only one for xktblshared.
        assertFalse(elsewhere.stream().anyMatch(line -> line.contains("setVisible")));
    }
}
