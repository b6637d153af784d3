/*
 * Opens record 601 of soebs_msgsendtemplate with MsgSendTemplateEdit, using the data file shared
 * with MsgTemplateEditTest. Picking message template 501 is expected to copy its scene, channels
 * and texts into the form. Later channel changes load the text of added dynamic channels and keep
 * at most two of them. An email theme containing & is expected to be stored encoded once.
 */
package kd.sihc.soebs.formplugin.web.tempmanage;

import static kd.sihc.soebs.formplugin.web.tempmanage.MsgTemplateEditTest.DATA;
import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class MsgSendTemplateEditTest {
    private static final String FORM = "[soebs_msgsendtemplate] ";

    @Test
    void templateFillsTheFormAndChannelChangesLoadTheAddedText() throws Exception {
        // Picks template 501, focuses systemplate and clicks a variable label, which is expected
        // to put {org} into systemplate. Then it sets three channel lists in turn.
        List<String> out = FormHost.run("soebs_msgsendtemplate", MsgSendTemplateEdit.class.getName(), "--data", DATA,
            "--pk", "601", "set:msgtemplate={\"id\":501}", "custom:systemplate=systemplateFocus", "click:labelsys_orgname",
            "set:sendchannel=0,1,2,wx,dd,", "set:sendchannel=0,wx,dd,fs,", "set:sendchannel=0,1,2,wx,dd,fs,mail2,old,");
        // Expected order of effects: the channel list held before the template is cached, and the
        // template brings channels 0,1,wx,old along with its texts. Adding dd shows systabpage and
        // dd's page. The list with fs is cut back to 0,wx,dd with a tip that at most two dynamic
        // channels may be chosen. The long list after the last marker is reset to the same
        // 0,wx,dd.
        assertInOrder(out, FORM + "pageCache previousSendChannel=0,1,",
            FORM + "setValue usescene=#21", FORM + "setValue sendchannel=0,1,wx,old,",
            FORM + "pageCache cache_sendchannel={\"0\":\"email\",\"1\":\"sms\",\"wx\":\"a\"}",
            FORM + "setValue smstheme=入职短信", FORM + "setValue smstemplate=您好{name}",
            FORM + "emailtemplate setText <p>您好{name}，欢迎加入</p>",
            FORM + "setValue atemplate=微信正文", FORM + "setValue atheme=微信标题", FORM + "pagea setText 企业微信",
            FORM + "setValue systemplate={org}",
            FORM + "setVisible true [systabpage]", FORM + "setValue bsendchenum=dd", FORM + "pageb setText 钉钉",
            FORM + "setValue sendchannel=0,wx,dd,", FORM + "tip 动态渠道最多可选2个",
            "> set:sendchannel=0,1,2,wx,dd,fs,mail2,old,", FORM + "setValue sendchannel=0,wx,dd,");
    }

    @Test
    void anEmailThemeWithAnAmpersandIsEncodedOnce() throws Exception {
        List<String> out = FormHost.run("soebs_msgsendtemplate", MsgSendTemplateEdit.class.getName(), "--data", DATA,
            "--pk", "601", "set:emailtheme=A&B", "get:emailtheme");
        // get:emailtheme logs the model value after the set, so the line shows the stored text:
        // A&B as A&amp;B, not encoded a second time.
        assertInOrder(out, "> get:emailtheme", FORM + "value emailtheme=A&amp;B");
    }
}
