/*
 * Checks that the fast-filter F7 and the query F7 list over cadre files offer the same permitted,
 * in-service, current files in the same sort order, and that the query list returns the clicked
 * ids.
 */
package kd.sihc.soebs.formplugin.web.cadre;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import host.FormHost;

class CadreFilePickerTest {
    /**
     * Both pickers must log exactly this filter: the permitted orgs, in service, current version,
     * sorted by rule order and then user order.
     */
    private static final String FILTER = "[bos_listf7] filter [manageorg.id in [8001, 100, 101, 102], businessstatus = 1, iscurrentversion = 1]"
            + " order by rulesortnum asc,usersortnum asc";

    /**
     * Pulls each CF number from the picker's row lines, keeping output order, so the two pickers
     * can be compared.
     */
    private static List<String> numbers(List<String> out) {
        return out.stream().filter(l -> l.startsWith("[bos_listf7] row ")).map(l -> l.replaceAll(".*number=(CF-\\d+).*", "$1"))
                .collect(Collectors.toList());
    }

    @Test
    void pickersOfferPermittedInServiceCurrentFilesInSortOrder() throws Exception {
        // The fast filter is stacked on the base list plugin and opened as a lookup over
        // soebs_cadrefile.
        List<String> fast = FormHost.run("bos_listf7", "kd.bos.list.plugin.AbstractListPlugin," + CadreFileF7FastFilter.class.getName(),
                "--bill", "soebs_cadrefile", "--lookup", "true", "--data", CadreFileListPluginTest.DATA, "filter");
        assertInOrder(fast, FILTER);
        assertEquals(Arrays.asList("CF-0003", "CF-0002", "CF-0004", "CF-0001"), numbers(fast));
        // The query list returns the clicked rows in click order, not in list order.
        List<String> list = FormHost.run("bos_listf7", CadreFileQueryF7List.class.getName(), "--bill", "soebs_cadrefile",
                "--lookup", "true", "--data", CadreFileListPluginTest.DATA, "filter", "rowclick:5000000003,5000000002", "click:btnok");
        assertInOrder(list, FILTER, "[bos_listf7] selected #5000000003 CF-0003 王五", "[bos_listf7] selected #5000000002 CF-0002 李四",
                "[bos_listf7] returnDataToParent [5000000003, 5000000002]");
        // Both pickers must offer the same files in the same order.
        assertEquals(numbers(fast), numbers(list));
    }
}
