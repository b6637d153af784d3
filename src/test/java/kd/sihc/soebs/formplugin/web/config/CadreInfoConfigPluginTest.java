/*
 * Shows that the resume-version parameter form ignores the pk it is opened with and loads the
 * single stored parameter record. When no data file is given, no row exists, so the form opens pk
 * 5 as new data.
 */
package kd.sihc.soebs.formplugin.web.config;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class CadreInfoConfigPluginTest {
    @Test
    void theFormAlwaysOpensTheSingleParameterRecord() throws Exception {
        List<String> out = FormHost.run("soebs_resumeversionconfig", CadreInfoConfigPlugin.class.getName(),
            "--data", "src/test/resources/config/config.json", "--pk", "5", "get:id");
        assertTrue(out.contains("[soebs_resumeversionconfig] value id=1875413080259702784"));
        // with no record the pk stays as passed
        out = FormHost.run("soebs_resumeversionconfig", CadreInfoConfigPlugin.class.getName(), "--pk", "5");
        assertTrue(out.contains("[soebs_resumeversionconfig] no soebs_resumeversionconfig row 5: new data"));
    }
}
