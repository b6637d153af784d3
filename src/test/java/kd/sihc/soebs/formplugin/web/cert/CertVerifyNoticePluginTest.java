/*
 * Checks the certificate-verify notice form, which fills one content control with the top message
 * and another with the person list. When certMsgPersons is absent, the plugin hides the person
 * panel instead.
 */
package kd.sihc.soebs.formplugin.web.cert;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class CertVerifyNoticePluginTest {
    private static final String PLUGIN = CertVerifyNoticePlugin.class.getName();

    @Test
    void showsTheMessageAndThePersonsOrHidesThePersonPanel() throws Exception {
        List<String> both = FormHost.run("soebs_certverifynotice", PLUGIN,
                "--param", "certMsgTop=<b>2人证书校验失败</b>", "--param", "certMsgPersons=张三、李四");
        assertTrue(both.contains("[soebs_certverifynotice] message setConent <b>2人证书校验失败</b>"));
        assertTrue(both.contains("[soebs_certverifynotice] personmessage setConent 张三、李四"));
        // With only certMsgTop passed, the panel flexpersonname is hidden rather than filled with
        // empty text.
        List<String> none = FormHost.run("soebs_certverifynotice", PLUGIN, "--param", "certMsgTop=x");
        assertTrue(none.contains("[soebs_certverifynotice] setVisible false [flexpersonname]"));
    }
}
