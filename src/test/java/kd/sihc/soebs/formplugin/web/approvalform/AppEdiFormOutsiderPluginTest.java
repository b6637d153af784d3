/*
 * Opens outsider form 7003 with AppEdiFormOutsiderPlugin and checks the display fields it fills:
 * full-time and in-service education, the birth, work and write dates, and the age text.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;

import org.junit.jupiter.api.Test;

import host.FormHost;

class AppEdiFormOutsiderPluginTest {
    @Test
    void showsTheOutsidersEducationDatesAndAge() throws Exception {
        // line.separator is set to "/", which is why the two full-time qualifications print on one
        // line as 本科/学士.
        assertInOrder(FormHost.run("soebs_outerappediform", AppEdiFormOutsiderPlugin.class.getName(), "--data",
                AppEdiFormPluginTest.DATA, "--pk", "7003", "--param", "resource=\"2\"", "--setting", "line.separator=\"/\""),
                "[soebs_outerappediform] setValue fulltime=本科/学士",
                "[soebs_outerappediform] setValue inservice=硕士",
                "[soebs_outerappediform] setValue birthdatedis=1990-03-07",
                "[soebs_outerappediform] setValue workdatedis=2012-07-01",
                "[soebs_outerappediform] setValue writedatedis=2024-06-01",
                "[soebs_outerappediform] setValue yeardis=34岁");
    }
}
