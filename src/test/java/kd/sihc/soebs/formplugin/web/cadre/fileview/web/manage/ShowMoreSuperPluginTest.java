package kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;

import org.junit.jupiter.api.Test;

import host.FormHost;

class ShowMoreSuperPluginTest {
    @Test
    void supervisorsAreDrawnAndAnEmptySectionHidden() throws Exception {
        assertInOrder(FormHost.run("soebs_moresuper", ShowMoreSuperPlugin.class.getName(),
                "--param", "supers=\"[{\\\"employee.name\\\":\\\"李四\\\",\\\"employee.headsculpture\\\":\\\"li.png\\\"}]\""),
                "[soebs_moresuper] customControl {\"id\":\"content1\",\"items\":[{\"id\":\"personflex1\",\"type\":\"FlexPanel\","
                        + "\"name\":\"Flex容器\",\"items\":[{\"id\":\"headsculpture4\",\"type\":\"Image\",\"imageKey\":\"/images/li.png\"},"
                        + "{\"id\":\"personflex12\",\"type\":\"FlexPanel\",\"name\":\"Flex容器\",\"items\":[{\"id\":\"dB4fWptkAU3\","
                        + "\"key\":\"personname3\",\"text\":\"李四\",\"grow\":0}]}]}]}",
                "[soebs_moresuper] setVisible false [depleader]");
    }
}
