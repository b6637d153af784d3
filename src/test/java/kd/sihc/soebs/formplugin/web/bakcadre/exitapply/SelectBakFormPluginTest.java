/*
 * Runs the backup-selection form and switches its list box between two tabs. It picks one record
 * in each embedded list, then checks which file ids are returned to the parent once btnok runs.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.exitapply;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class SelectBakFormPluginTest {
    @Test
    void picksFromBothTabsReturnTheEffectiveFilesOfThePeople() throws Exception {
        // The two picks come from different lists (6000000001 from the to-do list, 3000000002 from
        // the select list). The parent receives 3000000001 and 3000000002, so a picked id is
        // mapped to a file of that person and is not passed through unchanged.
        List<String> out = FormHost.run("soebs_selectbak", SelectBakFormPlugin.class.getName(), "--data",
            "src/test/resources/bakcadre/bakcadre.json", "--param", "manageorg=5001", "--form", "bos_list=kd.bos.list.plugin.AbstractListPlugin",
            "listbox:listboxap=key_two", "pick:soebs_baktodoselect=6000000001", "listbox:listboxap=key_one",
            "pick:soebs_bakselectlist=3000000002", "op:btnok");
        // Each embedded list opens in its own container with its own page id. The to-do container
        // becomes visible only after the list box switches to key_two.
        assertInOrder(out, "[soebs_selectbak] listboxap items [key_one=全部, key_two=待退出]",
            "[soebs_selectbak] showForm bos_list InContainer in flexbaklistcontainr ADDNEW page=bos_list-page2",
            "[soebs_selectbak] showForm bos_list InContainer in flextodolistcontainr ADDNEW page=bos_list-page3",
            "> listbox:listboxap=key_two", "[soebs_selectbak] setVisible true [flextodolistcontainr]",
            "[soebs_selectbak] returnDataToParent [3000000001, 3000000002]", "[soebs_selectbak] close");
    }
}
