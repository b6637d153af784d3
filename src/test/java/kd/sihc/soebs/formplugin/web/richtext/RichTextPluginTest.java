/*
 * Runs RichTextPlugin through FormHost on two forms, once with the fonts data file and once with
 * no data, and checks the client action sent to the rich-text editor. On soebs_temmanage the test
 * expects the exact editor configuration, with four font sizes and two fonts. On soebs_tempreview
 * it only expects some action keyed emailrichtext. With no fonts file, no clientAction line may
 * appear at all.
 */
package kd.sihc.soebs.formplugin.web.richtext;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class RichTextPluginTest {
    /**
     * FormHost loads this class name by reflection and creates the plug-in with its no-argument
     * constructor.
     */
    private static final String PLUGIN = RichTextPlugin.class.getName();
    private static final String DATA = "src/test/resources/richtext/fonts.json";

    @Test
    void printFontsReachTheEditorOfTheForm() throws Exception {
        // YaHei, a missing file, an unreadable file and a non-font attachment are left out.
        assertTrue(FormHost.run("soebs_temmanage", PLUGIN, "--data", DATA).contains("[soebs_temmanage] clientAction u "
                + "{\"configExt\":{\"fontSize\":[\"22px\",\"35px\",\"42px\",\"48px\"],\"font\":[\"仿宋=仿宋\",\"楷体=楷体\"]},"
                + "\"k\":\"initformatrichtext\"}"));
        assertTrue(FormHost.run("soebs_tempreview", PLUGIN, "--data", DATA).stream()
                .anyMatch(line -> line.startsWith("[soebs_tempreview] clientAction u") && line.contains("\"k\":\"emailrichtext\"")));
    }

    @Test
    void noUsableFontSendsNothing() throws Exception {
        // No --data option is given, so no fonts file is loaded for this run.
        List<String> lines = FormHost.run("soebs_temmanage", PLUGIN);
        assertFalse(lines.stream().anyMatch(line -> line.contains("clientAction")));
    }
}
