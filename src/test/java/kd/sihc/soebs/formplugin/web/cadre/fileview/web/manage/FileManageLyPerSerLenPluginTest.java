package kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;
import static kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage.ERManFileCommonAttListTplReformListPluginTest.DATA;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class FileManageLyPerSerLenPluginTest {
    @Test
    void serviceLengthsFollowTheirDates() throws Exception {
        List<String> out = FormHost.run("soebs_perserlen_ly", FileManageLyPerSerLenPlugin.class.getName(), "--data", DATA, "--pk", "10",
                "set:joincomdate=2016-01-01", "set:enddate=2023-12-31", "set:joinworktime=null", "set:adjustworkage=3");
        // Months: the other primary record (35 + 2 adjusted) and this one up to its end date.
        assertInOrder(out, "[soebs_perserlen_ly] setValue comsercount=144", "[soebs_perserlen_ly] setValue comsercount=132",
                "[soebs_perserlen_ly] setValue comserviceyear=140", "[soebs_perserlen_ly] setValue socialworkage=161",
                "[soebs_perserlen_ly] setValue workyear=161", "> set:adjustworkage=3");
        // Without a join-work date no social age is computed.
        assertEquals("[soebs_perserlen_ly] setValue adjustworkage=3", out.get(out.size() - 2));
    }
}
