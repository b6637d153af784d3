package kd.sihc.soebs.formplugin.web.tempmanage;

import static kd.sihc.soebs.formplugin.web.tempmanage.MsgTemplateEditTest.DATA;
import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

/**
 * Opens record 501 of soebs_msgtemplate with MsgTemplateEdit. --form makes
 * MsgTemplatePreviewPlugin the plug-in of soebs_msgtemplatepreview when that form is shown.
 * Clicking previewlbl opens the preview in the slide panel. The @ action then fires
 * afterShowSlideBill on the latest open preview view. Before the event the preview shows its empty
 * panels and hides the tabs. After it, the preview fills the HTML with {name} replaced, sets the
 * SMS data and shows one tab per chosen channel.
 */
class MsgTemplatePreviewPluginTest {
    private static final String PREVIEW = "[soebs_msgtemplatepreview] ";

    @Test
    void previewShowsTheEmptyPanelThenOneTabPerChosenChannel() throws Exception {
        // --param name=张三 becomes a custom parameter of the main form, and the preview is expected
        // to put that value in place of {name} in the email body.
        List<String> out = FormHost.run("soebs_msgtemplate", MsgTemplateEdit.class.getName(), "--data", DATA, "--pk", "501",
            "--param", "name=张三", "--form", "soebs_msgtemplatepreview=" + MsgTemplatePreviewPlugin.class.getName(),
            "set:sendchannel=0,1,2,wx,", "click:previewlbl",
            "@soebs_msgtemplatepreview:custom:afterShowSlideBill");
        assertInOrder(out, PREVIEW + "htmlap setConent null", PREVIEW + "setVisible true [htmlnotdataflex]",
            PREVIEW + "setVisible true [notdataflex]", PREVIEW + "setVisible false [tabap]",
            "[soebs_msgtemplate] invokeControlMethod slidepanelap.showSlideBill[\"soebs_msgtemplate-page1_soebs_msgtemplatepreview\"]",
            PREVIEW + "op refresh ok", PREVIEW + "htmlap setConent <p>您好张三，欢迎加入</p>",
            PREVIEW + "setVisible false [htmlnotdataflex]", PREVIEW + "customcontrolap setData {\"text\":\"您好{name}\"}",
            PREVIEW + "customcontrolap1 setData {\"text\":\" \"}", PREVIEW + "setVisible true [tabap]",
            PREVIEW + "setVisible true [ematabpage]", PREVIEW + "setVisible true [smstabpage]",
            PREVIEW + "setVisible true [systabpage]");
        // FormHost catches each action's RuntimeException and only logs it as an exception line,
        // so the test must check explicitly that no such line appears.
        assertFalse(out.stream().anyMatch(line -> line.startsWith("exception")), String.join("\n", out));
    }
}
