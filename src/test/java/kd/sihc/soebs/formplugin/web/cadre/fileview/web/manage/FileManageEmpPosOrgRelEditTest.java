/*
 * Opens employee-position record 3001 with three plugins. It checks that the position F7 is
 * filtered by the current admin org, and that changing to a different admin org clears position
 * and job.
 */
package kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;
import static kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage.ERManFileCommonAttListTplReformListPluginTest.DATA;

import java.util.List;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

import host.FormHost;

class FileManageEmpPosOrgRelEditTest {
    @Test
    void positionFollowsTheAdminOrg() throws Exception {
        // Setting org 200, the org the F7 already filters by, clears nothing. Switching to 100
        // clears once and moves the filter to 100.
        List<String> out = FormHost.run("soebs_empposorgrel_ly", FileManageEmpPosOrgRelEdit.class.getName() + ","
                        + FileManageEmpSupPlugin.class.getName() + "," + FileManageEmpTrialPeriodPlugin.class.getName(),
                "--data", DATA, "--pk", "3001", "--param", "entity=soebs_cadrefile",
                "f7:position", "set:adminorg={\"id\":200}", "set:adminorg={\"id\":100}", "f7:position");
        assertInOrder(out, "[soebs_empposorgrel_ly] setStatus VIEW", "[soebs_empposorgrel_ly] f7 position filters [adminorg in 200]",
                "[soebs_empposorgrel_ly] setValue adminorg=#200", "[soebs_empposorgrel_ly] setValue adminorg=#100",
                "[soebs_empposorgrel_ly] setValue position=null", "[soebs_empposorgrel_ly] setValue job=null",
                "[soebs_empposorgrel_ly] f7 position filters [adminorg in 100]");
        // The position of the same org stays.
        Assertions.assertEquals(1, out.stream().filter("[soebs_empposorgrel_ly] setValue position=null"::equals).count());
    }
}
