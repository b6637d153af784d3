package kd.sihc.soebs.formplugin.web.cadre.operate;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class CadreFileQuitPluginTest {
    @Test
    void endDatesStayOnTheirRowsACadreWithoutOneIsRefusedThenTheFilesQuit() throws Exception {
        List<String> out = FormHost.run("soebs_cadrequit", CadreFileQuitPlugin.class.getName(),
            "--data", "src/test/resources/cadre/operate/cadrefile.json", "--param", "cadreFileId=[3000001001,3000001002]",
            "--parent", "soebs_cadrefile", "set:quittype=3000000061", "set:quitreason=工作调动", "click:labelap", "op:ok",
            "set:enddate=2024-06-30@0", "op:ok", "confirm:btnok=Yes");
        assertInOrder(out, "[soebs_cadrequit] setValue enddate[0]=null", "[soebs_cadrequit] setValue enddate[1]=2024-05-31",
            "[soebs_cadrequit] setEnable true row 0 [enddate]", "[soebs_cadrequit] setEnable false row 1 [enddate]",
            "[soebs_cadrequit] setValue detailquittype[1]=3000000061",
            "[soebs_cadrequit] tip 请填写结束日期。", "[soebs_cadrequit] op ok cancelled",
            "[soebs_cadrequit] confirm[btnok] 干部退出后，已选在任干部档案将失效，确定继续操作？ OKCancel",
            "[soebs_cadrequit] returnDataToParent OperationResult{success=true, successPkIds=[3000001001, 3000001002], errors=[]}",
            "[soebs_cadrequit] close");
        String quit = out.stream().filter(line -> line.startsWith("operate doquit soebs_cadrefile [3000001001, 3000001002]"))
            .findFirst().orElse("");
        org.junit.jupiter.api.Assertions.assertTrue(quit.matches(".*\"3000001001\":\\{\"quittype\":3000000061,\"quitreason\":\"工作调动\",\"enddate\":\\d+}.*"), quit);
    }
}
