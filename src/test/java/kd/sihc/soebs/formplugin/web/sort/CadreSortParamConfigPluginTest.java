/*
 * Drives CadreSortParamConfigPlugin on soebs_cadresortrulecnf with the cadresort data and a fixed
 * pk. It checks how the form reacts to rule rows being moved, and the order in which saving
 * renumbers the cadre files. run puts the fixed arguments in front of each test's actions. ranks
 * turns the store's save lines into id:rulesortnum pairs, so a whole ranking can be compared as
 * one list.
 */
package kd.sihc.soebs.formplugin.web.sort;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import host.FormHost;

class CadreSortParamConfigPluginTest {
    private static final String FORM = "soebs_cadresortrulecnf";

    private static List<String> run(String... actions) throws Exception {
        // The six fixed arguments take indexes 0 to 5 and the actions follow from index 6.
        // FormHost.run treats every later argument that does not start with -- as an action and
        // runs the actions in the order given.
        String[] args = new String[6 + actions.length];
        System.arraycopy(new String[]{FORM, CadreSortParamConfigPlugin.class.getName(), "--data",
            "src/test/resources/sort/cadresort.json", "--pk", "1832740956953137152"}, 0, args, 0, 6);
        System.arraycopy(actions, 0, args, 6, actions.length);
        return FormHost.run(args);
    }

    /** The saved cadre files, each as "id:rulesortnum", in the order they were saved. */
    private static List<String> ranks(List<String> lines) {
        // The \b keeps a longer name such as orgid= from matching as id=. If a line lacks one of
        // the fields, replaceAll leaves it whole, so a mismatch shows as a long string in the
        // assertion. For example, a line holding id=1002 and rulesortnum=1 becomes 1002:1.
        return lines.stream().filter(line -> line.startsWith("save soebs_cadrefile "))
                .map(line -> line.replaceAll(".*\\bid=(\\d+).*", "$1") + ":" + line.replaceAll(".*rulesortnum=(\\d+).*", "$1"))
                .collect(Collectors.toList());
    }

    @Test
    void movedRulesAreRenumberedAndSavingResortsTheFiles() throws Exception {
        // Starts editing, moves row 2 up, moves row 0 down and row 1 up, then saves and cancels.
        // The assertions expect bar_close to be hidden, the EDIT status to be cached, row 1 to be
        // selected, one moveentrydown and one moveentryup to be cancelled, and the form to end in
        // VIEW.
        List<String> lines = run("op:modify", "rows:entryentity=2", "op:moveentryup", "rows:entryentity=0",
            "op:moveentrydown", "rows:entryentity=1", "op:moveentryup", "op:save", "op:cancel");
        assertTrue(lines.contains("[" + FORM + "] setVisible false [bar_close]"));
        assertTrue(lines.contains("[" + FORM + "] cacheFormShowParameter EDIT"));
        assertTrue(lines.contains("[" + FORM + "] entryentity selectRows [1] focus 1"));
        assertTrue(lines.contains("[" + FORM + "] op moveentrydown cancelled"));
        assertTrue(lines.contains("[" + FORM + "] op moveentryup cancelled"));
        assertTrue(lines.contains("[" + FORM + "] setStatus VIEW"));
        // findFirst().get() throws if the rule form was never saved, which fails the test before
        // the pattern is checked. The pattern requires the three rules in this order with sortnum
        // 1, 2 and 3.
        String config = lines.stream().filter(line -> line.startsWith("save " + FORM)).findFirst().get();
        assertTrue(config.matches(".*name=管理组织.*sortnum=1.*name=职级.*sortnum=2.*name=干部类别.*sortnum=3.*"), config);
        // org, then job level, then category (an empty one last)
        assertEquals(Arrays.asList("1002:1", "1003:2", "1004:2", "1005:3", "1001:4"), ranks(lines));
    }

    /**
     * This test makes no moves, so the rules keep the order and enabled flags stored in the data
     * file, and the expected ranking differs from the one in the test above.
     */
    @Test
    void savingSortsByTheEffectiveRulesOnly() throws Exception {
        // org, then category (empty last), then job level; the disabled number rule does not part 1003 and 1004
        assertEquals(Arrays.asList("1003:1", "1004:1", "1002:2", "1001:3", "1005:4"), ranks(run("op:save")));
    }
}
