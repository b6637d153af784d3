package kd.sihc.soebs.formplugin.web.bakcadre;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class BakCadreInfoPluginTest {
    @Test
    void periodsInThreeTabsWithArrowsEditAndABlockedEdit() throws Exception {
        List<String> out = FormHost.run("soebs_bakcadreinfo_dv", BakCadreInfoPlugin.class.getName(), "--data",
            BakCadreListPluginTest.DATA, "--parent", "soebs_bakcadreviewinfo",
            "--model", "soebs_bakcadreviewinfo={\"entity\":\"soebs_bakcadrefile\",\"fileid\":3000000001,\"employee_id\":3000000101}",
            "click:flex_rightarrow", "click:tabchild2",
            "click:edit_more2", "closed:soebs_addbakcadreperiod=\"1\"", "@soebs_bakcadreviewinfo:set:fileid=3000000009",
            "click:edit_more0");
        assertInOrder(out, "[soebs_bakcadreinfo_dv] setValue idensubject0=四次考察",
            "[soebs_bakcadreinfo_dv] setValue idensubject2=二次考察",
            "[soebs_bakcadreinfo_dv] setVisible true [flex_rightarrow]",
            "[soebs_bakcadreinfo_dv] surveyattachment bindData [b.pdf]",
            "> click:flex_rightarrow",
            "[soebs_bakcadreinfo_dv] setValue idensubject2=首次考察",
            "[soebs_bakcadreinfo_dv] setVisible true [flex_leftarrow]",
            "> click:tabchild2",
            "[soebs_bakcadreinfo_dv] attachmentpanelap bindData [a.pdf]",
            "[soebs_bakcadreinfo_dv] showForm soebs_addbakcadreperiod Modal EDIT {\"SIHC_BAKCADREPEROID\":\"c2VyaWFsaXplZDox\","
                + "\"source\":\"soebs_bakcadreinfo_dv\",\"id\":3000000401}",
            "[soebs_bakcadreinfo_dv] success 保存成功。",
            "[soebs_bakcadreinfo_dv] tip 数据已发生变化，请重新操作。",
            "[soebs_bakcadreinfo_dv] click edit_more0 cancelled");
    }

    @Test
    void editsAPeriodWhenOpenedWithoutAParentView() throws Exception {
        List<String> out = FormHost.run("soebs_bakcadreinfo_dv", BakCadreInfoPlugin.class.getName(), "--data",
            BakCadreListPluginTest.DATA, "--param", "employee=3000000101", "--param", "erfileid=3000000001", "click:edit_more0");
        assertInOrder(out, "[soebs_bakcadreinfo_dv] showForm soebs_addbakcadreperiod Modal EDIT {\"SIHC_BAKCADREPEROID\":"
            + "\"c2VyaWFsaXplZDox\",\"source\":\"soebs_bakcadreinfo_dv\",\"id\":3000000404}");
    }
}
