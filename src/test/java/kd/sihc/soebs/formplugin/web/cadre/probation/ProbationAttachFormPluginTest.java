/*
 * Runs the probation attachment form twice against the same probation record and compares the
 * panel values it sets. The first run has no snapshot parameters and fills both the std and reg
 * panels. The second run adds a snapshot flag and snapshot data, and then only the recorded
 * attachment appears.
 */
package kd.sihc.soebs.formplugin.web.cadre.probation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class ProbationAttachFormPluginTest {
    /**
     * Both runs expect this std panel line as their first output line, so it is shared.
     */
    private static final String STD = "[soebs_probationattach] setFieldProperty attachmentpanelap_std.v "
        + "[{\"attPkId\":3000006003,\"name\":\"述职报告2.pdf\",\"relativeUrl\":\"/files/report2.pdf\",\"url\":\"/files/report2.pdf\"}]";

    @Test
    void bothPanelsOfARecordThenOnlyWhatTheSnapshotRecorded() throws Exception {
        String[] open = {"soebs_probationattach", ProbationAttachFormPlugin.class.getName(), "--data",
            "src/test/resources/cadre/probation/probation.json", "--param", "pkid=\"3000005002\"", "--param", "formid=\"soecs_cadreprobation\""};
        List<String> out = FormHost.run(open);
        assertEquals(STD, out.get(0));
        assertEquals("[soebs_probationattach] setFieldProperty attachmentpanelap_reg.v [{\"attPkId\":3000006002,\"name\":\"转正考核.pdf\","
            + "\"relativeUrl\":\"/files/result2.pdf\",\"url\":\"/files/result2.pdf\"}]", out.get(1));
        // The first run's arguments are copied and four slots are appended, so the second run
        // differs only by the flag and the snapshot data. That data lists attachment 3000006003
        // for the record, which is why the reg panel line must vanish and the store-change marker
        // follow directly.
        String[] snap = java.util.Arrays.copyOf(open, open.length + 4);
        System.arraycopy(new String[]{"--param", "cadre_file_snap_flag=\"1\"", "--param", "cadre_file_snap_data={\"soecs_cadreprobation\":"
            + "[{\"entityFid\":3000005002,\"entityFBoid\":3000005002,\"attachmentIds\":\"3000006003\"}]}"}, 0, snap, open.length, 4);
        out = FormHost.run(snap);
        assertEquals(java.util.Arrays.asList(STD, "-- store changes --"), out);
    }
}
