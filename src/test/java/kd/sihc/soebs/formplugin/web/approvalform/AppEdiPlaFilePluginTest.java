/*
 * Runs the archive dialog under soebs_appediform and checks that it prefills the version number
 * AFV0001, returns name, number and description to the parent, closes, and saves the advanced code
 * rule. Run as user 2, it gets a permission error instead.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;

import org.junit.jupiter.api.Test;

import host.FormHost;

class AppEdiPlaFilePluginTest {
    @Test
    void prefillsTheNumberAndReturnsTheVersionUnlessRefused() throws Exception {
        String[] run = {"soebs_appediplafile", AppEdiPlaFilePlugin.class.getName(), "--data", AppEdiFormPluginTest.DATA,
            "--parent", "soebs_appediform", "--param", "check_perm=\"1\"", "set:name=V3", "set:description=年度", "op:plafiledo"};
        // The rule for soebs_appfileversion is stored with serial 1 after AFV0001 is issued.
        assertInOrder(FormHost.run(run), "[soebs_appediplafile] setValue number=AFV0001",
                "[soebs_appediplafile] returnDataToParent {name=V3, number=AFV0001, description=年度}",
                "[soebs_appediplafile] close", "-- store changes --",
                "save bos_coderule {serial=1, prefix=AFV, id=1, entity=soebs_appfileversion}");
        // The same arguments with --user 2 appended. The operation still reports ok, and the
        // permission error follows it.
        String[] refused = java.util.Arrays.copyOf(run, run.length + 2);
        refused[run.length] = "--user";
        refused[run.length + 1] = "2";
        assertInOrder(FormHost.run(refused), "[soebs_appediplafile] op plafiledo ok",
                "[soebs_appediplafile] error 无“soebs_appediform”的“plafiledo”权限，请联系管理员。", "-- store changes --");
    }
}
