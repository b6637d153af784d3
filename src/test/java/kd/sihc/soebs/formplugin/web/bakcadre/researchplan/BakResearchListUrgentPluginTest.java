/*
 * Checks the research task list: the operation column per task status, the urgent operation, and
 * the refresh that follows.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researchplan;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;

import org.junit.jupiter.api.Test;

import host.FormHost;

class BakResearchListUrgentPluginTest {
    @Test
    void openTasksCanBeUrgedAndTheListRefreshesAfterward() throws Exception {
        // Task 202 with status 3 has its urgent action hidden, while task 201 with status 2 keeps
        // it. The list refreshes only after the urgent dialog closes.
        assertInOrder(FormHost.run("soebs_researchtasklist", BakResearchListUrgentPlugin.class.getName(), "--bill", "soebs_researchtask",
                "--data", "src/test/resources/bakcadre/research/research.json", "list:taskstatus,operatecol", "select:201", "op:urgent",
                "closed:urgent"),
            "[soebs_researchtasklist] cells #201: taskstatus=2, operatecol=[urgent, stoptask]",
            "[soebs_researchtasklist] cells #202: taskstatus=3, operatecol=[urgent(hidden), stoptask]",
            "[soebs_researchtasklist] op urgent ok",
            "> closed:urgent",
            "[soebs_researchtasklist] op refresh ok");
    }
}
