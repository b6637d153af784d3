package kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage.soebs;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;
import static kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage.soebs.CadreAppRemRelListTest.DATA;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class CadreFileLyPluginTest {
    @Test
    void confirmChangeSavesOnlyAnEditedPage() throws Exception {
        List<String> out = FormHost.run("soebs_cadrefilely", CadreFileLyPlugin.class.getName(), "--data", DATA, "--pk", "601",
                "op:confirmchange", "set:speciality=经济", "op:confirmchange");
        assertInOrder(out, "[soebs_cadrefilely] pageCache skipChangeTips=true", "[soebs_cadrefilely] setVisible false [titleapanel]",
                "[soebs_cadrefilely] setStatus VIEW", "[soebs_cadrefilely] success 保存成功。", "[soebs_cadrefilely] op confirmchange cancelled",
                "> op:confirmchange", "[soebs_cadrefilely] op confirmchange ok");
        assertTrue(out.get(out.size() - 3).startsWith("[soebs_cadrefilely] setValue bsed="));
    }
}
