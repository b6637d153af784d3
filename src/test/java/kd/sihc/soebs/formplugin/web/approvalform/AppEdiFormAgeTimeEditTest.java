/*
 * Drives AppEdiFormAgeTimeEdit on outsider form 7003 and checks how agetime and its text
 * agetimedesc follow the birth date, the age limit type and a hand-set agetime.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;

import org.junit.jupiter.api.Test;

import host.FormHost;

class AppEdiFormAgeTimeEditTest {
    @Test
    void theAgeTextFollowsTheBirthDateTheTypeAndTheAgeDate() throws Exception {
        // The birth date is 1991-02-01, so the first agetime, 2046-02-01, is 55 years later;
        // agelimittype=1 moves it to 2051-02-01, 60 years later. A hand-set agetime clears the
        // text, adds agetime to modfieldjson and blanks the type. Clearing the birth date clears
        // agetime. The "> " lines echo each action and fix which step the following lines belong
        // to.
        assertInOrder(FormHost.run("soebs_outerappediform", AppEdiFormAgeTimeEdit.class.getName(), "--data",
                AppEdiFormPluginTest.DATA, "--pk", "7003", "set:birthdatedis=1991-02-01", "set:agelimittype=1",
                "set:agetime=2050-01-01", "set:birthdatedis=null"),
                "[soebs_outerappediform] setValue agetime=2046-02-01", "[soebs_outerappediform] setValue agetimedesc=55周岁",
                "[soebs_outerappediform] setValue agetime=2051-02-01", "[soebs_outerappediform] setValue agetimedesc=60周岁",
                "> set:agetime=2050-01-01", "[soebs_outerappediform] setValue agetimedesc=",
                "[soebs_outerappediform] setValue modfieldjson=agetime", "[soebs_outerappediform] setValue agelimittype= ",
                "> set:birthdatedis=null", "[soebs_outerappediform] setValue agetime=null");
    }
}
