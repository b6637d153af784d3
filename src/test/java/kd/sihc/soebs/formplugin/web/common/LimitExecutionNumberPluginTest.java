/*
 * Exercises the cap on how many selected list rows a toolbar click may act on. A helper selects
 * rows with primary keys 1 to n and clicks one item. The assertions show a limit of 200 for delete
 * and 100 for exportwordlist. Other keys, such as exportword or view, get no check.
 */
package kd.sihc.soebs.formplugin.web.common;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import host.FormHost;

class LimitExecutionNumberPluginTest {
    private static final String PLUGIN = LimitExecutionNumberPlugin.class.getName();

    private static List<String> click(int rows, String item) throws Exception {
        // Builds the selection from keys 1 to rows; rangeClosed includes both ends, so rows = 3
        // gives "1,2,3" and selects exactly three rows.
        String pks = IntStream.rangeClosed(1, rows).mapToObj(String::valueOf).collect(Collectors.joining(","));
        // The item argument has the form key=operation, for example delete=delete.
        return FormHost.run("soebs_cadrefile", PLUGIN, "select:" + pks, "item:" + item);
    }

    @Test
    void moreThanTwoHundredRowsCancelTheOperation() throws Exception {
        // 201 is one past the cap, so a tip is shown and the delete is cancelled. 200 sits on the
        // cap, so the delete runs.
        List<String> over = click(201, "delete=delete");
        assertTrue(over.contains("[soebs_cadrefile] tip 最多可选择200条数据执行。"));
        assertTrue(over.contains("[soebs_cadrefile] item delete cancelled"));
        assertTrue(click(200, "delete=delete").contains("[soebs_cadrefile] op delete ok"));
    }

    @Test
    void wordListExportsStopAtOneHundredAndOtherKeysPass() throws Exception {
        assertTrue(click(101, "exportwordlist=exportwordlist").contains("[soebs_cadrefile] tip 最多可选择100条数据执行。"));
        // exportword shares a prefix with exportwordlist yet gets no tip, so the 100 cap is not
        // applied by prefix.
        assertFalse(click(101, "exportword=exportword").stream().anyMatch(line -> line.contains("tip")));
        assertFalse(click(300, "view=view").stream().anyMatch(line -> line.contains("cancelled")));
    }
}
