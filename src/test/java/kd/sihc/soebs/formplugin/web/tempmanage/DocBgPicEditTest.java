/*
 * Opens soebs_docbackpic with DocBgPicEdit and logs the changed-field flags before and after name
 * is set. Only status is expected to be flagged at first, and name is added after the edit.
 */
package kd.sihc.soebs.formplugin.web.tempmanage;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class DocBgPicEditTest {
    @Test
    void openingClearsTheChangeFlagsOfTheBaseFieldsOnly() throws Exception {
        // enable and createorg are filled by default, status too but it is not a base field here
        List<String> lines = FormHost.run("soebs_docbackpic", DocBgPicEdit.class.getName(), "changed", "set:name=蓝色背景", "changed");
        assertTrue(lines.contains("[soebs_docbackpic] changed [status]"), lines.toString());
        assertTrue(lines.contains("[soebs_docbackpic] changed [status, name]"), lines.toString());
    }
}
