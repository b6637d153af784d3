package kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage.soebs;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;
import static kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage.soebs.CadreAppRemRelListTest.DATA;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;
import kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage.ShowMoreSuperPlugin;

class CadreFileHeadPluginTest {
    private static final String FILE = "soebs_cadrefileinfo={\"entity\":\"soebs_cadrefile\",\"fileid\":601,\"fileview\":{\"id\":11},"
            + "\"assignment\":{\"id\":9001},\"employee\":{\"id\":7001,\"name\":\"张三\"}}";

    @Test
    void headerShowsThePlansFieldsAndChangesTheAvatar() throws Exception {
        List<String> out = FormHost.run("soebs_cadrefilehead", CadreFileHeadPlugin.class.getName(), "--data", DATA,
                "--parent", "soebs_cadrefileinfo", "--model", FILE, "--form", "soebs_moresuper=" + ShowMoreSuperPlugin.class.getName(),
                "click:moredepleader", "set:headsculpture=new.png");
        assertInOrder(out, "[soebs_cadrefileinfo] pageCache headpageid=soebs_cadrefilehead-page2",
                "[soebs_cadrefilehead] setVisible false [gender]", "[soebs_cadrefilehead] setValue position=科长",
                "[soebs_cadrefilehead] setValue location=北京", "[soebs_cadrefilehead] setValue servicelength=司龄5年",
                "[soebs_cadrefilehead] setValue manageorg=分部", "[soebs_cadrefilehead] setValue cadretype=处级",
                "[soebs_cadrefilehead] setVisible true [moreinfoflex]", "[soebs_cadrefilehead] supername setText 李四",
                "[soebs_cadrefilehead] depname setText 李四", "> click:moredepleader", "> set:headsculpture=new.png",
                "[soebs_cadrefilehead] success 头像修改成功。",
                "save hrpi_employee {empnumber=E001, boid=7001, name=张三, hired=true, id=7001, globalperson=#8001, headsculpture=new.png}");
        assertTrue(out.stream().anyMatch(line -> line.startsWith("[soebs_cadrefilehead] showForm soebs_moresuper Modal ADDNEW {\"supers\":")));
        // With OCR on, the face check has no answer: the avatar is refused and cleared.
        assertInOrder(FormHost.run("soebs_cadrefilehead", CadreFileHeadPlugin.class.getName(), "--data", DATA,
                "--setting", "isopenocr=true", "--parent", "soebs_cadrefileinfo", "--model", FILE, "set:headsculpture=new.png"),
                "[soebs_cadrefilehead] error 人脸识别失败，无法修改头像。", "[soebs_cadrefilehead] setValue headsculpture=null",
                "[soebs_cadrefilehead] pageCache remove headsculpture");
    }
}
