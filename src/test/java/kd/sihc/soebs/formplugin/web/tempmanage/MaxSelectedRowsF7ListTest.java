/*
 * Checks MaxSelectedRowsF7List opened as an F7 picker with --lookup true. When more rows than the
 * limit are selected, clicking btnok gives a tip and is cancelled. A selection within the limit is
 * returned to the parent, or closes the picker.
 */
package kd.sihc.soebs.formplugin.web.tempmanage;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import host.FormHost;

class MaxSelectedRowsF7ListTest {
    private static final String PLUGIN = MaxSelectedRowsF7List.class.getName();

    @Test
    void pickerReturnsNoMoreRowsThanItsLimit() throws Exception {
        // maxSelectNumber=2 reaches the list as a custom parameter. Three rows are refused first,
        // then the two rows 12 and 13 are returned.
        List<String> lines = FormHost.run("soebs_temmanage", PLUGIN, "--lookup", "true", "--param", "maxSelectNumber=2",
            "select:12,13,14", "click:btnok", "select:12,13", "click:btnok");
        assertTrue(lines.contains("[soebs_temmanage] tip 最多可选择2条数据执行。"));
        assertTrue(lines.contains("[soebs_temmanage] click btnok cancelled"));
        assertTrue(lines.contains("[soebs_temmanage] returnDataToParent [12, 13]"));
    }

    @Test
    void withoutALimitTwoHundredRowsMayBeReturned() throws Exception {
        // With no maxSelectNumber the limit is 200. Selecting 201 rows gives the tip, while 1 to
        // 200, cut at the last comma, give no tip and the picker closes.
        String pks = IntStream.rangeClosed(1, 201).mapToObj(String::valueOf).collect(Collectors.joining(","));
        List<String> over = FormHost.run("soebs_temmanage", PLUGIN, "--lookup", "true", "select:" + pks, "click:btnok");
        assertTrue(over.contains("[soebs_temmanage] tip 最多可选择200条数据执行。"));
        List<String> limit = FormHost.run("soebs_temmanage", PLUGIN, "--lookup", "true",
            "select:" + pks.substring(0, pks.lastIndexOf(',')), "click:btnok");
        assertFalse(limit.stream().anyMatch(line -> line.contains("tip")));
        assertTrue(limit.contains("[soebs_temmanage] close"));
    }
}
