/*
 * Drives MsgTemplateEdit on soebs_msgtemplate. The tests cover per-channel checks on save, the
 * dynamic-channel entry written on save, the 10000-character email limit on save and preview, the
 * cap on dynamic channels, the confirm shown when closing after edits, and the encoding of & in
 * the email theme. run puts the form, plug-in and data file in front of each test's actions.
 */
package kd.sihc.soebs.formplugin.web.tempmanage;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class MsgTemplateEditTest {
    /**
     * MsgSendTemplateEditTest and MsgTemplatePreviewPluginTest import this data path statically,
     * so they read the same file.
     */
    static final String DATA = "src/test/resources/tempmanage/msgtemplate.json";
    private static final String FORM = "[soebs_msgtemplate] ";

    private static List<String> run(String... actions) throws Exception {
        List<String> args = new ArrayList<>(Arrays.asList("soebs_msgtemplate", MsgTemplateEdit.class.getName(), "--data", DATA));
        args.addAll(Arrays.asList(actions));
        return FormHost.run(args.toArray(new String[0]));
    }

    @Test
    void newTemplateIsCheckedByChannelThenSavedWithItsDynamicChannelText() throws Exception {
        // Sets scene 21, a name and channels 0, 1 and wx, then tries to save three times. The
        // first save lacks the email theme and the second lacks the wx body. Only the third save,
        // after atemplate is set, is expected to succeed.
        List<String> out = run("set:usescene={\"id\":21}", "set:name=转正通知", "set:sendchannel=0,1,wx,", "op:save",
            "set:emailtheme=转正通知", "text:emailtemplate=<p>您好{name}</p>", "set:themesms=转正",
            "custom:smstemplate=smstemplateFocus", "click:labelsms_personname", "set:atheme=微信标题", "op:save",
            "set:atemplate=微信正文", "op:save");
        // Expected sequence: the SMS variable labels are built from metadata, and the tab pages
        // for the chosen channels are shown. The first save is cancelled with the email-theme tip.
        // Clicking the label puts {name} into smstemplate. Setting atheme fills row 0 of the
        // dynamic entry. The second save is cancelled with the body tip, and the third save goes
        // through.
        assertInOrder(out,
            FORM + "updateControlMetadata smsvarflexpanelap {\"items\":[{\"key\":\"labelsms_personname\",\"text\":\"name\"},"
                + "{\"key\":\"labelsms_orgname\",\"text\":\"org\"}]}",
            FORM + "setVisible true [ematabpage]", FORM + "setVisible true [smstabpage]",
            FORM + "pagea setText 企业微信模板配置", FORM + "setVisible true [pagea]",
            FORM + "tip 请按要求填写“邮件主题”", FORM + "op save cancelled",
            FORM + "setValue smstemplate={name}",
            FORM + "setValue dysendnum[0]=wx", FORM + "setValue dytheme[0]=微信标题", FORM + "setValue dysendtype[0]=im",
            FORM + "tip 请按要求填写企业微信“正文”", FORM + "op save cancelled",
            FORM + "op save ok");
        // FormHost.run adds the store's changes after the log, so the last line is the store's
        // record of the save.
        String saved = out.get(out.size() - 1);
        assertTrue(saved.startsWith("save soebs_msgtemplate {") && saved.contains("name=转正通知, sendchannel=0,1,wx,,"), saved);
        assertTrue(saved.contains("dyentity=[{seq=1, dysendnum=wx, dytheme=微信标题, dytemplate=微信正文, dysendtype=im"), saved);
        assertTrue(saved.contains("emailrichtext_tag=<p>您好{name}</p>"), saved);
    }

    @Test
    void overLongEmailIsRefusedOnSaveAndPreview() throws Exception {
        // 10001 characters is one more than the limit in the error text. Both the preview click
        // and the save must refuse the body, which gives the count of 2, and the slide panel must
        // not open.
        char[] body = new char[10001];
        Arrays.fill(body, 'x');
        List<String> out = run("--pk", "501", "text:emailtemplate=" + new String(body), "click:previewlbl", "op:save");
        String error = FORM + "error 邮件模板内容不能超过10000个字符。";
        assertEquals(2, out.stream().filter(error::equals).count());
        assertTrue(out.contains(FORM + "op save cancelled"));
        assertFalse(out.stream().anyMatch(line -> line.contains("showSlideBill")));
    }

    @Test
    void disabledChannelIsDroppedAndTooManyChannelsAreCutOrRolledBack() throws Exception {
        // Starting from the stored channels 0,1,wx, the first set adds dd and fs. The expected
        // result keeps 0,1,wx,dd and gives the two-channel tip. The longer second list is reset to
        // that same value.
        List<String> out = run("--pk", "501", "set:sendchannel=0,1,wx,dd,fs,", "set:sendchannel=0,1,2,wx,dd,fs,mail2,old,");
        assertInOrder(out, FORM + "pageCache previousSendChannel=0,1,wx,",
            FORM + "setValue sendchannel=0,1,wx,dd,", FORM + "pageb setText 钉钉模板配置", FORM + "tip 动态渠道最多可选2个",
            "> set:sendchannel=0,1,2,wx,dd,fs,mail2,old,", FORM + "setValue sendchannel=0,1,wx,dd,");
    }

    @Test
    void closingAfterChannelEditsAsksWithTheChangedFields() throws Exception {
        // Edits the wx theme and the email body, then closes twice. Answering Cancel keeps the
        // form open and answering OK lets it close, and both confirms name the two changed fields.
        List<String> out = run("--pk", "501", "set:atheme=新标题", "text:emailtemplate=<p>改</p>", "close",
            "confirm:exitDynamicChannelConfirm=Cancel", "close", "confirm:exitDynamicChannelConfirm=OK");
        String confirm = FORM + "confirm[exitDynamicChannelConfirm] 单据头变动字段：邮件正文，企业微信标题 OKCancel";
        assertInOrder(out, confirm, FORM + "close cancelled", confirm, FORM + "close");
        // Exactly one close line shows that the close answered with Cancel really was cancelled.
        assertEquals(1, out.stream().filter((FORM + "close")::equals).count());
    }

    @Test
    void anEmailThemeWithAnAmpersandIsEncodedOnceAndSavedSo() throws Exception {
        // The & is encoded to &amp; when the theme is set, and the save stores that text as it is,
        // without encoding it again.
        List<String> out = run("--pk", "501", "set:emailtheme=A&B", "op:save");
        assertInOrder(out, FORM + "setValue emailtheme=A&amp;B", FORM + "op save ok");
        String saved = out.get(out.size() - 1);
        assertTrue(saved.startsWith("save soebs_msgtemplate {") && saved.contains("emailtheme=A&amp;B,"), saved);
    }
}
