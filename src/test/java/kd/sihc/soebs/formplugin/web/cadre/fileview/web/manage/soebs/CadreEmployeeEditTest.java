package kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage.soebs;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;
import static kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage.soebs.CadreAppRemRelListTest.DATA;

import org.junit.jupiter.api.Test;

import host.FormHost;

class CadreEmployeeEditTest {
    @Test
    void cadreFieldsComeFromTheCadreFile() throws Exception {
        assertInOrder(FormHost.run("soebs_employeenew_ly", CadreEmployeeEdit.class.getName(), "--data", DATA, "--pk", "7001",
                "--parent", "soebs_cadrefileinfo", "--model",
                "soebs_cadrefileinfo={\"entity\":\"soebs_cadrefile\",\"fileid\":601,\"employee_id\":7001,\"fileview_id\":11}",
                "changed", "set:cadrebirthday=1980-01-01", "op:confirmchange"),
                "[soebs_employeenew_ly] setValue cadrebirthday=1975-06-01", "[soebs_employeenew_ly] setValue cadreage=49",
                "[soebs_employeenew_ly] setValue cadrebeginservicedate=1997-07-01", "[soebs_employeenew_ly] setValue cadrespeciality=法律",
                "[soebs_employeenew_ly] changed []", "[soebs_employeenew_ly] setValue cadrebirthday=1980-01-01",
                "option fileId=601", "option entity=soebs_cadrefile", "[soebs_employeenew_ly] op confirmchange ok");
        // Not a cadre, in a backup file: the join-work time of the assignment's service length.
        assertInOrder(FormHost.run("soebs_employeenew_ly", CadreEmployeeEdit.class.getName(), "--data", DATA, "--pk", "7003",
                "--parent", "soebs_cadrefileinfo", "--model",
                "soebs_cadrefileinfo={\"entity\":\"soebs_bakcadrefile\",\"fileid\":501,\"employee_id\":7003}"),
                "[soebs_employeenew_ly] setVisible false [cadrespeciality, cadreage, cadrebirthday]");
    }
}
