/*
 * Checks the management-org list rules. Enable accepts exactly one selected row and cancels with a
 * tip otherwise, while disable handles several rows at once. The stored changes show row 2
 * enabled, then rows 1 and 3 disabled, in operation order.
 */
package kd.sihc.soebs.formplugin.web.manageorg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class ManageOrgListPluginTest {
    @Test
    void enableOneRowAtATimeDisableManyAndTheOrgF7ShowsAllAreas() throws Exception {
        List<String> out = FormHost.run("soebs_manageorg", ManageOrgListPlugin.class.getName(),
            "--data", "src/test/resources/manageorg/manageorg.json", "select:1,2", "op:enable", "select:2", "op:enable",
            "select:1,3", "op:disable", "filterf7:manageorg.name");
        assertTrue(out.contains("[soebs_manageorg] tip 只允许选择1条数据操作。"));
        assertTrue(out.contains("[soebs_manageorg] op enable cancelled"));
        assertTrue(out.contains("[soebs_manageorg] op enable ok"));
        assertEquals(Arrays.asList("save soebs_manageorg {enable=1, id=2, manageorg=#101}",
            "save soebs_manageorg {enable=0, id=1, manageorg=#100}", "save soebs_manageorg {enable=0, id=3, manageorg=#102}"),
            out.subList(out.indexOf("-- store changes --") + 1, out.size()));
        // The manageorg.name F7 opens with custom params marking the structure project as open to
        // all areas and passing project id 1040.
        assertTrue(out.contains("[soebs_manageorg] showForm bos_listf7 Modal ADDNEW "
            + "{\"struct_project_is_to_all_areas\":\"true\",\"struct_project_ids\":\"[1040]\"}"));
    }
}
