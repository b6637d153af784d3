package kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;
import static kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage.ERManFileCommonAttListTplReformListPluginTest.DATA;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class FileManageLyEmpJobPluginTest {
    @Test
    void newJobRecordTakesTheJobsBenchmarks() throws Exception {
        List<String> out = FormHost.run("soebs_empjobrel_ly", FileManageLyEmpJobPlugin.class.getName(), "--data", DATA,
                "--param", "assignment=\"9001\"", "f7:job", "set:job={\"id\":41}");
        // a new record stays editable
        assertFalse(out.contains("[soebs_empjobrel_ly] setStatus VIEW"));
        assertInOrder(out, "[soebs_empjobrel_ly] setValue company=#10",
                "[soebs_empjobrel_ly] setValue adminorg=#200", "[soebs_empjobrel_ly] setValue hrbu=#5",
                "[soebs_empjobrel_ly] setValue job=#40", "[soebs_empjobrel_ly] setValue jobgradescm=61",
                "[soebs_empjobrel_ly] setEnable false [jobgradescm]", "[soebs_empjobrel_ly] setEnable true [joblevelscm]",
                "[soebs_empjobrel_ly] setValue jobscm=#51", "[soebs_empjobrel_ly] setValue joblevel=71",
                "[soebs_empjobrel_ly] setValue jobclasslongname=管理类/行政/综合", "[soebs_empjobrel_ly] f7 job filters [createorg = 5]",
                "[soebs_empjobrel_ly] setValue job=#41", "[soebs_empjobrel_ly] setValue jobscm=null",
                "[soebs_empjobrel_ly] setValue jobclasslongname=管理类/行政");
        // A new record without an assignment is refused.
        assertInOrder(FormHost.run("soebs_empjobrel_ly", FileManageLyEmpJobPlugin.class.getName(), "--data", DATA),
                "exception kd.bos.exception.KDBizException: 数据异常");
    }
}
