/*
 * Runs TempManagePermList over the template data and checks which rows and which org filter
 * options pass the org permission for different runs. ids reduces row or option lines to their
 * ids. The default run sees templates 13 and 12 and orgs 100 and 200. User 2 and lookup mode both
 * see all three templates, and user 3 sees none.
 */
package kd.sihc.soebs.formplugin.web.tempmanage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import host.FormHost;

class TempManagePermListTest {
    private static final String PLUGIN = TempManagePermList.class.getName();
    private static final String DATA = "src/test/resources/tempmanage/temmanage.json";

    /** The ids of the lines of one kind ("row" or "option"), in order. */
    private static List<String> ids(List<String> lines, String kind) {
        // The kind is matched together with its trailing space, so a row line is never taken for a
        // line of another kind. The \b keeps names such as orgid= from matching as id=.
        return lines.stream().filter(line -> line.startsWith("[soebs_temmanage] " + kind + " "))
                .map(line -> line.replaceAll(".*\\bid=(\\d+).*", "$1")).collect(Collectors.toList());
    }

    @Test
    void onlyTemplatesOfPermittedOrgsAreListed() throws Exception {
        List<String> lines = FormHost.run("soebs_temmanage", PLUGIN, "--data", DATA, "filter", "filtercolumn:admorg.name");
        assertEquals(Arrays.asList("13", "12"), ids(lines, "row"));
        assertEquals(Arrays.asList("100", "200"), ids(lines, "option"));
    }

    @Test
    void allOrgsOrLookupAreNotNarrowedAndNoGrantShowsNothing() throws Exception {
        // --user sets the run's user id. These three runs compare user 2, a lookup list and user 3
        // on the same data.
        assertEquals(Arrays.asList("13", "14", "12"), ids(FormHost.run("soebs_temmanage", PLUGIN, "--data", DATA, "--user", "2", "filter"), "row"));
        assertEquals(Arrays.asList("13", "14", "12"), ids(FormHost.run("soebs_temmanage", PLUGIN, "--data", DATA, "--lookup", "true", "filter"), "row"));
        assertEquals(Collections.emptyList(), ids(FormHost.run("soebs_temmanage", PLUGIN, "--data", DATA, "--user", "3", "filter"), "row"));
    }
}
