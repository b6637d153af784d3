/*
 * Stops pending pool entries from the stop dialog and checks that a failure names the person while
 * the successful id still goes through.
 */
package kd.sihc.soebs.formplugin.web.bakcadre;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class TobeStopIntoPoolPluginTest {
    @Test
    void stoppingNamesThePersonWhosePreCheckFails() throws Exception {
        // The ids parameter is a JSON string, and the parent list must exist to receive the result
        // and the refresh.
        List<String> out = FormHost.run("soebs_tobestopintopool", TobeStopIntoPoolPlugin.class.getName(), "--data",
            BakCadreListPluginTest.DATA, "--form", "soebs_tobeintopool=kd.bos.list.plugin.AbstractListPlugin", "--parent",
            "soebs_tobeintopool", "--param", "ids=\"[5000000001,5000000002]\"", "op:confirm");
        // The stopinto op receives both ids. Only 5000000001 succeeds, and the error names the
        // other person. The parent is refreshed and the dialog closes.
        assertInOrder(out, "operate stopinto soebs_tobeintopool [5000000001, 5000000002] {ids=[5000000001,5000000002]}",
            "[soebs_tobeintopool] operationResult OperationResult{success=false, successPkIds=[5000000001], errors=[5000000002: 王五：该人员已生成过后备干部档案信息，无法终止。]}",
            "[soebs_tobeintopool] op refresh ok",
            "[soebs_tobestopintopool] close");
    }
}
