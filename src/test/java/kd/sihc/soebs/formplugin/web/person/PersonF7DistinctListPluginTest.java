/*
 * Checks the person F7 list in lookup mode. Its filter keeps current, initialized, valid records
 * of one classification, and end dates at the maximum print as a blank. Outside lookup mode the
 * same list produces no rows.
 */
package kd.sihc.soebs.formplugin.web.person;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import host.FormHost;

class PersonF7DistinctListPluginTest {
    private static final String DATA = "src/test/resources/person/person.json";

    @Test
    void theF7FilterFollowsItsListAndMaxEndDatesAreBlank() throws Exception {
        List<String> out = FormHost.run("bos_listf7", PersonF7DistinctListPlugin.class.getName(), "--bill", "hrpi_depempf7querylist",
            "--lookup", "true", "--data", DATA, "list:hrpi_empposorgrel.sysenddate");
        // To the current-version condition the filter adds initstatus 2, datastatus 1 and
        // otclassify 1010, all joined with and.
        assertTrue(out.contains("[bos_listf7] filter [iscurrentversion = 1 and (initstatus = 2) and (datastatus = 1) and (otclassify = 1010)]"));
        // Rows 1 and 4 show a single space for the end date, and row 3 keeps its real date. No row
        // 2 is printed.
        assertEquals(Arrays.asList("[bos_listf7] cells #1: hrpi_empposorgrel.sysenddate= ", "[bos_listf7] cells #3: hrpi_empposorgrel.sysenddate=2025-06-30",
            "[bos_listf7] cells #4: hrpi_empposorgrel.sysenddate= "),
            out.stream().filter(line -> line.contains("cells")).collect(Collectors.toList()));
        // outside lookup mode the list shows nothing
        out = FormHost.run("bos_listf7", PersonF7DistinctListPlugin.class.getName(), "--bill", "hrpi_depempf7querylist", "--data", DATA, "filter");
        assertTrue(out.stream().noneMatch(line -> line.contains("] row ")));
    }
}
