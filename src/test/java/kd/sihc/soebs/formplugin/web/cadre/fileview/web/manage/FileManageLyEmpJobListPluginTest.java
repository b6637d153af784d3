package kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;
import static kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage.ERManFileCommonAttListTplReformListPluginTest.DATA;

import org.junit.jupiter.api.Test;

import host.FormHost;

class FileManageLyEmpJobListPluginTest {
    private static final String PLUGINS = FileManageLyEmpJobListPlugin.class.getName() + ","
            + FileManageEmpSupHisListPlugin.class.getName() + "," + FileManageEmpSupListPlugin.class.getName();

    @Test
    void toolbarOffersAdjustOrGenerate() throws Exception {
        assertInOrder(FormHost.run("hrpi_empjobrel", PLUGINS, "--data", DATA),
                "[hrpi_empjobrel] setVisible false [btn_reformnew]", "[hrpi_empjobrel] setVisible true [btn_adjust]");
        assertInOrder(FormHost.run("hrpi_empjobrel", PLUGINS),
                "[hrpi_empjobrel] setVisible false [btn_adjust]", "[hrpi_empjobrel] setVisible true [btn_reformnew]");
    }
}
