/*
 * Runs DocBgPicListPlugin on the soebs_docbackpic list. The first test checks the rows the filter
 * lets through, that a number link opens the picture in a modal form in VIEW, and that a link to a
 * deleted picture gives a tip instead. The second test checks the 200-row cap on bulk operations.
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

class DocBgPicListPluginTest {
    private static final String PLUGIN = DocBgPicListPlugin.class.getName();
    private static final String DATA = "src/test/resources/tempmanage/docbgpic.json";

    @Test
    void numberLinkOpensThePictureReadOnlyNewestFirst() throws Exception {
        // The filter lists rows 6, 5 and 7, so number@1 opens pk 5, and the name@0 link is
        // expected to open nothing. Row 6 is then deleted, so the last number@0 link refers to a
        // missing picture and must give the tip, not open a form.
        List<String> lines = FormHost.run("soebs_docbackpic", PLUGIN, "--data", DATA, "filter", "hyperlink:number@1",
            "hyperlink:name@0", "select:6", "op:delete", "hyperlink:number@0");
        assertEquals(Arrays.asList("6", "5", "7"), lines.stream().filter(line -> line.startsWith("[soebs_docbackpic] row "))
                .map(line -> line.replaceAll(".*\\bid=(\\d+).*", "$1")).collect(Collectors.toList()));
        assertEquals(Arrays.asList("[soebs_docbackpic] showForm soebs_docbackpic Modal pk=5 VIEW"),
            lines.stream().filter(line -> line.contains("showForm")).collect(Collectors.toList()));
        assertTrue(lines.contains("[soebs_docbackpic] tip 您要读取的公文背景图数据在系统中不存在，可能已经被删除。"));
    }

    @Test
    void bulkOperationsStopAboveTwoHundredRows() throws Exception {
        // Builds the string 1,2,...,201. Disabling all 201 rows is cancelled. Cutting the string
        // at its last comma selects rows 1 to 200, and enabling those is accepted.
        String over = IntStream.rangeClosed(1, 201).mapToObj(String::valueOf).collect(Collectors.joining(","));
        List<String> lines = FormHost.run("soebs_docbackpic", PLUGIN, "select:" + over, "op:disable",
            "select:" + over.substring(0, over.lastIndexOf(',')), "op:enable");
        assertTrue(lines.contains("[soebs_docbackpic] tip 最多可选择200条数据执行。"));
        assertTrue(lines.contains("[soebs_docbackpic] op disable cancelled"));
        assertTrue(lines.contains("[soebs_docbackpic] op enable ok"));
    }
}
