package kd.sihc.soebs.formplugin.web.cadre.operate;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import host.FormHost;
import host.Run;
import kd.bos.dataentity.OperateOption;
import kd.bos.servicehelper.operation.OperationServiceHelper;

class CadreFileTransmitPluginTest {
    @Test
    void inServiceFilesBecomeRowsTheNewOrgIsChosenAndTheCertificateCheckRefuses() throws Exception {
        List<String> out = FormHost.run("soebs_cadrefile_transmit", CadreFileTransmitPlugin.class.getName(),
            "--data", "src/test/resources/cadre/operate/cadrefile.json",
            "--param", "cadreFileId=[3000001001,3000001002,3000001003]", "--parent", "soebs_cadrefile",
            "f7:manageorg@0", "set:manageorg=3000008002@0", "op:ok", "confirm:okConfirm=Yes");
        assertInOrder(out, "[soebs_cadrefile_transmit] setValue cadrefile[0]=3000001001",
            "[soebs_cadrefile_transmit] setValue manageorg[1]=3000008001",
            "[soebs_cadrefile_transmit] f7 manageorg filters [id in [3000008001, 3000008002]]",
            "[soebs_cadrefile_transmit] confirm[okConfirm] 档案转交后，已选在任干部档案将不再由你管理，确定继续操作？ OKCancel",
            "licence service verifyCertByPid: refused",
            "[soebs_cadrefile] showForm soebs_certverifynotice Modal ADDNEW {\"certMsgTop\":\"转交档案：许可校验未通过。\",\"certMsgPersons\":\"张三、李四\"}",
            "[soebs_cadrefile_transmit] close");
        assertFalse(out.contains("[soebs_cadrefile_transmit] setValue cadrefile[2]=3000001003"));
        assertFalse(out.stream().anyMatch(line -> line.startsWith("operate dotransmit")));
    }

    @Test
    void aTransferJustPastTheLicenceMovesTheFilesOfThePersons() throws Exception {
        FormHost.run("soebs_cadrefile_transmit", CadreFileTransmitPlugin.class.getName(), "--data", "src/test/resources/cadre/operate/cadrefile.json");
        // the option as the dialog writes it once the licence passes: person id -> manage org id
        OperateOption option = OperateOption.create();
        option.setVariableValue("newManageOrg", JSON.toJSONString(Collections.singletonMap(3000009002L, 3000008002L)));
        OperationServiceHelper.executeOperate("dotransmit", "soebs_cadrefile", new Object[]{3000001001L, 3000001002L}, option);
        assertEquals(3000008001L, Run.store.find("soebs_cadrefile", 3000001001L).getLong("manageorg.id"));
        assertEquals(3000008002L, Run.store.find("soebs_cadrefile", 3000001002L).getLong("manageorg.id"));
    }
}
