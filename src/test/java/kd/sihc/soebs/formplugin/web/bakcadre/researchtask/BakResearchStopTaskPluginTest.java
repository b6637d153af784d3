/*
 * Checks that the stop-task form hands its task ids to the stoptask operation.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researchtask;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;

import org.junit.jupiter.api.Test;

import host.FormHost;

class BakResearchStopTaskPluginTest {
    @Test
    void theStopOperationGetsTheChosenTasks() throws Exception {
        // The ids parameter becomes the STOPTASKID option of the operation.
        assertInOrder(FormHost.run("soebs_researchstoptask", BakResearchStopTaskPlugin.class.getName(), "--param", "ids=[201,202]",
                "op:stoptask"),
            "[soebs_researchstoptask] operation stoptask option {STOPTASKID=[201,202]}", "[soebs_researchstoptask] op stoptask ok");
    }
}
