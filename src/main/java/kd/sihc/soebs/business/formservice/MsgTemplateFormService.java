/*
 * Drives two pieces of the message template form: a preview form hosted in the slide panel, and
 * label panels listing the variables of the chosen usage scene. The preview opens once per host
 * page, under a page id derived from the host's page id. Showing it opens it first when that page
 * is missing, then asks the client to slide the panel out. Variable labels come from one query per
 * call and are pushed as control metadata, so each panel's labels are rebuilt on every update.
 */
package kd.sihc.soebs.business.formservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.util.SecurityUtils;
import kd.sihc.soebs.business.queryservice.MsgTemplateQueryService;
import kd.sihc.soebs.common.constants.MsgTemplateConstants;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Form services of the message template forms: the variable labels of a usage scene and the preview shown in
 * the slide panel.
 */
public final class MsgTemplateFormService implements MsgTemplateConstants {
    /**
     * A shared query service instance; the class keeps no other state.
     */
    private static final MsgTemplateQueryService MSG_TEMPLATE_QUERY_SERVICE = new MsgTemplateQueryService();

    private MsgTemplateFormService() {
    }

    /** Places the preview form in the form's slide panel; it reads what to show from the app cache. */
    public static void setSlidePreviewForm(IFormView view) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(MSG_TEMPLATE_PREVIEW_FORM);
        // A fixed page id lets showSlidePreviewForm find this preview later with view.getView,
        // instead of opening a second one.
        parameter.setPageId(previewPageId(view));
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(SLIDE_PANEL);
        view.showForm(parameter);
    }

    /**
     * Slides the preview out. The client sends the preview form the custom event afterShowSlideBill once the
     * panel is shown, and the preview then reloads the app cache.
     */
    public static void showSlidePreviewForm(IFormView view) {
        // Opening only when the page is missing keeps repeated calls from stacking previews, and
        // the slide call below needs that page to exist.
        if (view.getView(previewPageId(view)) == null) {
            setSlidePreviewForm(view);
        }
        IClientViewProxy proxy = view.getService(IClientViewProxy.class);
        proxy.invokeControlMethod(SLIDE_PANEL, "showSlideBill", previewPageId(view));
    }

    /** An email theme HTML-encoded once: a theme that is already encoded stays as it is. */
    public static String encodeEmailTheme(String theme) {
        // Unescaping first makes an encoded theme and its plain form give the same output, so a
        // theme saved again is not encoded twice.
        return SecurityUtils.htmlEncode(StringEscapeUtils.unescapeHtml4(theme));
    }

    private static String previewPageId(IFormView view) {
        return view.getPageId() + "_" + MSG_TEMPLATE_PREVIEW_FORM;
    }

    /** Shows the usage scene's variables as labels in the email, SMS and system message panels. */
    public static void updateMsgTempVariablesLabel(IFormView view, DynamicObject useScene) {
        DynamicObject[] variables = queryVariables(useScene);
        setVariableLabels(view, FLEX_EMAIL_VARIABLE_PANEL, EMAIL_VARIABLE_PREFIX, variables);
        setVariableLabels(view, FLEX_SMS_VARIABLE_PANEL, SMS_VARIABLE_PREFIX, variables);
        setVariableLabels(view, FLEX_SYS_VARIABLE_PANEL, SYS_VARIABLE_PREFIX, variables);
    }

    /** Shows the usage scene's variables as labels on each dynamic channel's letter page (pagea, pageb, ...). */
    public static void updateDynamicChannelVariablesLabel(IFormView view, DynamicObject useScene) {
        DynamicObject[] variables = queryVariables(useScene);
        // The loop stops at the first missing page. With pagea and pageb but no pagec, only the a
        // and b panels get labels (prefixes labela_ and labelb_), even if paged exists. It covers
        // at most 26 pages.
        for (char letter = 'a'; letter <= 'z' && view.getControl("page" + letter) != null; letter++) {
            setVariableLabels(view, FLEX_DYNAMIC_VARIABLE_PANEL + letter, "label" + letter + "_", variables);
        }
    }

    private static DynamicObject[] queryVariables(DynamicObject useScene) {
        // A null scene skips the query and yields no variables, so the panels are updated with
        // empty item lists.
        return useScene == null ? new DynamicObject[0]
            : MSG_TEMPLATE_QUERY_SERVICE.queryVariablesByScene(useScene.getLong("id"));
    }

    /** Replaces a panel's labels: one label per variable, keyed by the prefix and the variable's field. */
    private static void setVariableLabels(IFormView view, String panelKey, String labelPrefix, DynamicObject[] variables) {
        List<Map<String, Object>> items = new ArrayList<>(variables.length);
        for (DynamicObject variable : variables) {
            Map<String, Object> label = new LinkedHashMap<>();
            // A variable with field deptname under prefix labela_ gives the key labela_deptname,
            // and its name becomes the text.
            label.put("key", labelPrefix + variable.getString("field"));
            label.put("text", variable.getString("name"));
            items.add(label);
        }
        Map<String, Object> metadata = new HashMap<>();
        metadata.put("items", items);
        view.updateControlMetadata(panelKey, metadata);
    }
}
