package kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage.soebs;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;
import static kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage.soebs.CadreAppRemRelListTest.DATA;

import org.junit.jupiter.api.Test;

import host.FormHost;

class CadrePerEduExpListTest {
    private static String[] list(String file) {
        return new String[]{"soebs_pereduexplist", CadrePerEduExpList.class.getName(), "--bill", "hrpi_pereduexp", "--data", DATA,
            "--parent", "soebs_cadrefileinfo", "--model", "soebs_cadrefileinfo=" + file};
    }

    @Test
    void highestDegreeColumnByFileTypeAndPlan() throws Exception {
        // The plan has no education group.
        assertInOrder(FormHost.run(list("{\"entity\":\"soebs_cadrefile\",\"fileview_id\":11,\"employee_id\":7001,\"fileid\":601}")),
                "column ishighestdegree visible 0");
        assertInOrder(FormHost.run(list("{\"entity\":\"soebs_bakcadrefile\",\"employee_id\":7001,\"fileid\":501}")),
                "column ishighestdegree visible 0");
        // An unknown backup snapshot counts as no cadre.
        assertInOrder(FormHost.run(list("{\"entity\":\"soebs_bakcadrefilesnap\",\"employee_id\":7001,\"fileid\":999}")),
                "column iscadrehighestdegree visible 0");
    }
}
