/*
 * Checks the language-ability form. Each language change sets the certificate lookup's filter to
 * that language type and clears the certificate. Picking certificate 11 sets the language to #1,
 * while the certificate F7 still filters by languagetype 2, the last language set by hand.
 */
package kd.sihc.soebs.formplugin.web.cadre.fileview.web.employee;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class MyFilePerLgAbilityEditPluginTest {
    @Test
    void languageAndCertificateFollowEachOther() throws Exception {
        // Record 71 of the employee data set is loaded by --pk before the field changes.
        List<String> out = FormHost.run("hrpi_perlgability", MyFilePerLgAbilityEditPlugin.class.getName(), "--data",
            "src/test/resources/cadre/fileview/employee.json", "--pk", "71", "set:language={\"id\":3}", "get:languagecert",
            "set:language={\"id\":2}", "get:languagecert", "set:languagecert={\"id\":11}", "get:language", "f7:languagecert");
        String f = "[hrpi_perlgability] ";
        // a certificate of another language is cleared, also when the new language has none
        assertInOrder(out, f + "languagecert setQFilter languagetype = 3", f + "value languagecert=null",
            f + "languagecert setQFilter languagetype = 2", f + "value languagecert=null", f + "value language=#1",
            // the certificate F7 opens with the filter of the latest language
            f + "f7 languagecert filters [languagetype = 2]");
    }
}
