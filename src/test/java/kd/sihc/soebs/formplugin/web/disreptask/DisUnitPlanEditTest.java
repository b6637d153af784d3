/*
 * Creates a new soebs_disunitplan and runs its add and setmsgnotifyroles operations with their
 * close callbacks. A new plan gets org 900 and disunit 100 by default. Add opens a modal list F7,
 * and each returned row becomes an entry row with its org alias. The role callback writes only
 * into selected entry rows.
 */
package kd.sihc.soebs.formplugin.web.disreptask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class DisUnitPlanEditTest {
    @Test
    void aNewPlanDefaultsItsOrgsAndAddsUnitsAndRoles() throws Exception {
        // The first add returns rows 101 and 102, which makes the two new entry rows. The second
        // add closes with nothing picked. rows:entryentity=1 selects entry row 1 before the last
        // role callback.
        List<String> out = FormHost.run("soebs_disunitplan", DisUnitPlanEdit.class.getName(),
            "--data", "src/test/resources/disreptask/disunitplan.json", "--form", "bos_listf7=kd.bos.list.plugin.AbstractListPlugin",
            "op:add", "closed:add=rows:101,102", "op:add", "@bos_listf7:filter", "closed:add",
            "op:setmsgnotifyroles", "closed:setmsgnotifyroles=rows:1401", "rows:entryentity=1",
            "op:setmsgnotifyroles", "closed:setmsgnotifyroles=rows:1401");
        assertTrue(out.contains("[soebs_disunitplan] setValue org=900"));
        assertTrue(out.contains("[soebs_disunitplan] setValue disunit=100"));
        assertTrue(out.contains("[soebs_disunitplan] showForm bos_listf7 Modal ADDNEW {\"hrShowFormPropKey\":\"exeunit\"}"));
        assertTrue(out.contains("[soebs_disunitplan] setValue orgalias[1]=资金处"));
        // The F7 filter keeps current-version, enabled ids 100 to 103 but excludes 101 and 102,
        // which are already in the entry, so a unit cannot be added twice.
        assertTrue(out.contains("[bos_listf7] filter [id in [100, 101, 102, 103] and (iscurrentversion = 1), enable = 1, "
            + "id not in [101, 102]] order by index asc"));
        assertEquals(2, out.stream().filter(line -> line.contains("newEntryRow")).count());
        // no row selected: the role goes nowhere; then only the selected row gets it
        assertEquals(Arrays.asList("[soebs_disunitplan] setValue msgnotifyrole[1]=1401"),
            out.stream().filter(line -> line.contains("setValue msgnotifyrole")).collect(java.util.stream.Collectors.toList()));
    }
}
