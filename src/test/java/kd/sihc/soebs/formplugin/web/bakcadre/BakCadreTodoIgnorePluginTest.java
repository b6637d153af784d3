/*
 * Checks that ignoring a to-do whose person has since changed primary post asks for confirmation
 * instead of running the ignore.
 */
package kd.sihc.soebs.formplugin.web.bakcadre;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class BakCadreTodoIgnorePluginTest {
    /** The person of to-do 6000000001 now holds another primary post than the to-do recorded. */
    @Test
    void aChangedPrimaryPostWarnsInsteadOfIgnoring() throws Exception {
        // The to-do id arrives as the cadreFileId parameter, and the reason is set before ok.
        List<String> out = FormHost.run("soebs_bakcadretodoignore", BakCadreTodoIgnorePlugin.class.getName(), "--data",
            BakCadreListPluginTest.DATA, "--param", "cadreFileId=[6000000001]", "set:ignorereason=无需处理", "op:ok");
        // The confirmation names the person and uses the resetCallBack key, and the ok operation
        // itself is cancelled.
        assertInOrder(out, "[soebs_bakcadretodoignore] confirm[resetCallBack] 存在[李四]全职任职主任职变动， OKCancel",
            "[soebs_bakcadretodoignore] op ok cancelled");
        // Nothing may be ignored while the confirmation is pending.
        assertTrue(out.stream().noneMatch(line -> line.startsWith("operate ignore")));
    }
}
