/*
 * Checks that saving soebs_bill through SoebsHRFieldValidateBillPlugin is cancelled with a fill-in
 * tip while employee is empty, and goes through once employee holds a record.
 */
package kd.sihc.soebs.formplugin.web;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class SoebsHRFieldValidateBillPluginTest {
    private static final String PLUGIN = SoebsHRFieldValidateBillPlugin.class.getName();

    @Test
    void saveNeedsTheEmployeeField() throws Exception {
        List<String> empty = FormHost.run("soebs_bill", PLUGIN, "op:save");
        assertTrue(empty.contains("[soebs_bill] tip 请填写“employee”。"));
        assertTrue(empty.contains("[soebs_bill] op save cancelled"));
        List<String> filled = FormHost.run("soebs_bill", PLUGIN, "set:employee={\"id\":5}", "op:save");
        assertTrue(filled.contains("[soebs_bill] op save ok"));
        // The store write is the last output line, and only its prefix is checked, so any id value
        // is accepted.
        assertTrue(filled.get(filled.size() - 1).startsWith("save soebs_bill {employee=#5, id="));
    }
}
