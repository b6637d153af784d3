package kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage.soebs;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;
import static kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage.soebs.CadreAppRemRelListTest.DATA;

import org.junit.jupiter.api.Test;

import host.FormHost;

class RotationInfoPluginTest {
    @Test
    void internalPostFillsCompanyAndJob() throws Exception {
        assertInOrder(FormHost.run("soebs_rotationinfo_ly", RotationInfoPlugin.class.getName(), "--data", DATA, "--pk", "802",
                "set:rotunittype=\"0\"", "set:adminorg={\"id\":100}", "f7:position", "set:position={\"id\":300}", "set:adminorg=null"),
                "[soebs_rotationinfo_ly] setValue adminorgtext=null", "[soebs_rotationinfo_ly] setValue company=10",
                "[soebs_rotationinfo_ly] f7 position filters [adminorg = 100]", "[soebs_rotationinfo_ly] setValue job=#40",
                "[soebs_rotationinfo_ly] setEnable false [job]", "[soebs_rotationinfo_ly] setValue company=null",
                "[soebs_rotationinfo_ly] setValue position=null", "[soebs_rotationinfo_ly] setEnable true [job]");
        assertInOrder(FormHost.run("soebs_taketemposinfo_ly", TakeTempPositionInfoPlugin.class.getName(), "--data", DATA,
                "set:ttpunittype=\"0\"", "set:ttpdep={\"id\":100,\"belongcompany\":{\"id\":10}}", "f7:position",
                "set:position={\"id\":300}", "set:position=null", "set:ttpunittype=\"1\""),
                "[soebs_taketemposinfo_ly] setValue ttpdeptext=null", "[soebs_taketemposinfo_ly] setValue ttpcomp=#10",
                "[soebs_taketemposinfo_ly] f7 position filters [adminorg = 100]", "[soebs_taketemposinfo_ly] setEnable false [job]",
                "[soebs_taketemposinfo_ly] setValue job=null", "[soebs_taketemposinfo_ly] setEnable true [job]",
                "[soebs_taketemposinfo_ly] setValue ttpdep=null");
    }
}
