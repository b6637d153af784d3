/*
 * Clicks the approval-form handling button twice and reads every line after the store-changes
 * marker. That proves exactly one record was written, for file 702, across both clicks.
 */
package kd.sihc.soebs.formplugin.web.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class DataHandleConfigPluginTest {
    @Test
    void theButtonCreatesTheMissingApprovalFormsOnce() throws Exception {
        List<String> out = FormHost.run("soebs_datahandleconfig", DataHandleConfigPlugin.class.getName(),
            "--data", "src/test/resources/config/config.json", "click:btn_appedihandle", "click:btn_appedihandle");
        // file 701 has its form, 703 is not in effect; a second click adds nothing
        assertEquals(Arrays.asList("save soebs_appediform {cadrefileid=702, employee=1102, username=李四, resource=0, id=1000001}"),
            out.subList(out.indexOf("-- store changes --") + 1, out.size()));
    }
}
