/*
 * Runs TempManageListPlugin on the soebs_temmanage list with the template data. The first test
 * checks the listed columns, that a name link opens a template in a new main tab in VIEW, the
 * choices of the usescene filter column, and the 200-row cap on delete. The second test checks
 * that the viewlogap column is left out in lookup mode.
 */
package kd.sihc.soebs.formplugin.web.tempmanage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import host.FormHost;

class TempManageListPluginTest {
    private static final String PLUGIN = TempManageListPlugin.class.getName();
    private static final String DATA = "src/test/resources/tempmanage/temmanage.json";

    @Test
    void templateListLinksFiltersAndLimits() throws Exception {
        String over = IntStream.rangeClosed(1, 201).mapToObj(String::valueOf).collect(Collectors.joining(","));
        // Filters, opens the name link of row 1, lists the choices of the usescene.name column,
        // then tries to delete 201 rows.
        List<String> lines = FormHost.run("soebs_temmanage", PLUGIN, "--data", DATA, "filter", "hyperlink:name@1",
            "filtercolumn:usescene.name", "select:" + over, "op:delete");
        assertTrue(lines.contains("[soebs_temmanage] columns [number, name, usescene.name, admorg.name, createtime, viewlogap]"));
        // FormHost sets the root page id to root, so the expected page id is root_, then the app
        // prefix and the form, then pk 14.
        assertTrue(lines.contains("[soebs_temmanage] showForm soebs_temmanage MainNewTabPage pk=14 VIEW page=root_soebs_soebs_temmanage_14"));
        // Each option line is reduced to its name value, and the expected choices come in this
        // order: 入职, then 转正.
        assertEquals(Arrays.asList("入职", "转正"), lines.stream().filter(line -> line.startsWith("[soebs_temmanage] option "))
                .map(line -> line.replaceAll(".*name=([^,}]+).*", "$1")).collect(Collectors.toList()));
        assertTrue(lines.contains("[soebs_temmanage] tip 最多可选择200条数据执行。"));
        assertTrue(lines.contains("[soebs_temmanage] op delete cancelled"));
    }

    @Test
    void lookupDropsTheOperationLogColumn() throws Exception {
        // The same columns as in the test above, minus viewlogap.
        assertTrue(FormHost.run("soebs_temmanage", PLUGIN, "--lookup", "true")
                .contains("[soebs_temmanage] columns [number, name, usescene.name, admorg.name, createtime]"));
    }
}
