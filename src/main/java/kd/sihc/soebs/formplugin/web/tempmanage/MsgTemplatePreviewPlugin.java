/*
 * Preview form for message templates, whose content comes entirely from the shared app cache
 * cache_soebs_msgtemplate and not from the form's own data. After binding, and again on each
 * afterShowSlideBill custom event, it puts the email template into the HTML control and the SMS
 * and system templates into two custom controls. It then shows only the tabs for channels listed
 * under the msgtemplate cache key. The cache keys must be written before this form binds or
 * slides, or stale or empty content is shown. msgTempFlexMap links channel IDs from
 * MsgTemplateConstants to tab keys.
 */
package kd.sihc.soebs.formplugin.web.tempmanage;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Html;
import kd.bos.form.events.CustomEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sihc.soebs.common.constants.MsgTemplateConstants;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 消息模板预览
 *  */
public final class MsgTemplatePreviewPlugin extends HRDynamicFormBasePlugin implements MsgTemplateConstants {

    /**
     * 滑动动画关键字
     */
    public static final String  SLIDE_MOTION ="afterShowSlideBill";

    /**
     * 消息模板记录渠道及对应字段缓存Map ( key: 渠道ID，value: 页签KEY )
     */
    private static Map<Long, String> msgTempFlexMap = new ConcurrentHashMap<>(16);

    static {
        // Only the email, SMS and system channels have a preview tab registered here.
        msgTempFlexMap.put(EMAIL_CHANNEL_PRIMARY_KEY, "ematabpage");
        msgTempFlexMap.put(SMS_CHANNEL_PRIMARY_KEY, "smstabpage");
        msgTempFlexMap.put(YZJ_CHANNEL_PRIMARY_KEY, "systabpage");
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        IAppCache iAppCache = AppCache.get("cache_soebs_msgtemplate");
        Tab tab = this.getView().getControl("tabap");
        // When pagenumber is cached, it names the tab to activate; when it is absent, the tab
        // control keeps its default tab.
        String tabKey =  iAppCache.get("pagenumber", String.class);
        if (HRStringUtils.isNotEmpty(tabKey)) {
            tab.activeTab(tabKey);
        }
        this.updateTemplateContent();
        this.updateMessageTemplateLabel();
    }

    @Override
    public void customEvent(CustomEventArgs args) {
        if (SLIDE_MOTION.equals(args.getKey())){
            // The form is refreshed first, and the cached content and tab visibility are then
            // applied again on top of it.
            this.getView().invokeOperation("refresh");
            this.updateTemplateContent();
            this.updateMessageTemplateLabel();
        }
    }

    /**
     * 更新模板内容
     */
    private void updateTemplateContent() {
        IAppCache iAppCache = AppCache.get("cache_soebs_msgtemplate");
        String emailTemplate =  iAppCache.get("emailtemplate", String.class);
        String smsTemplate =  iAppCache.get("smstemplate", String.class);
        String sysTemplate =  iAppCache.get("systemplate", String.class);
        // Empty SMS and system templates are replaced by a single space, so the custom controls
        // always receive non-empty text. The email template is passed as it is, and an empty one
        // shows htmlnotdataflex instead.
        if (ObjectUtils.isEmpty(smsTemplate)){
            smsTemplate = " ";
        }
        if (ObjectUtils.isEmpty(sysTemplate)){
            sysTemplate = " ";
        }
        Html html = this.getView().getControl("htmlap");
        html.setConent(emailTemplate);
        if (ObjectUtils.isEmpty(emailTemplate)) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"htmlnotdataflex"});
        }else {
            this.getView().setVisible(Boolean.FALSE, new String[]{"htmlnotdataflex"});
        }
        updateCustomControlContent("customcontrolap", smsTemplate);
        updateCustomControlContent("customcontrolap1", sysTemplate);
    }

    /**
     * 更新自定义控件内容,统一使用text属性存储模板内容
     * @param customControlName
     * @param content
     */
    private void updateCustomControlContent(String customControlName, String content) {
        CustomControl customcontrol = this.getView().getControl(customControlName);
        Map<String, String> data = new HashMap<String, String>(16);
        data.put("text", content);
        customcontrol.setData(data);
    }

    /**
     * 更新了消息模板标签下，根据传入消息渠道ID集合逐个获取对应标签页的KEY,进行隐藏显示处理
     *
     */
    private void updateMessageTemplateLabel() {
        // All channel tabs are hidden first, so only the channels in the current cache value end
        // up visible, even when a slide event reuses the view.
        this.getView().setVisible(Boolean.TRUE, new String[]{"tabap"});
        this.getView().setVisible(Boolean.FALSE, new String[]{"ematabpage","smstabpage","systabpage","notdataflex"});
        IAppCache iAppCache = AppCache.get("cache_soebs_msgtemplate");
        String msgChannelList =  iAppCache.get("msgtemplate", String.class);
        // With no cached channel list, the whole tab control is hidden and the no-data panel is
        // shown instead.
        if (msgChannelList == null||HRStringUtils.isEmpty(msgChannelList)) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"notdataflex"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"tabap"});
            return;
        }
        // The cached value is the comma-separated sendchannel codes. Empty entries, such as from a
        // trailing comma, are skipped, and so are dynamic channel numbers, which have no preview tab.
        String[] msgChannels = msgChannelList.split(",");
        for (String msgChannel : msgChannels) {
            if (!HRStringUtils.isEmpty(msgChannel) && msgChannel.matches("\\d+")) {
                this.getView().setVisible(Boolean.TRUE, new String[]{msgTempFlexMap.get(Long.valueOf(msgChannel))});
            }
        }
    }

    @Override
    public void destory() {
        super.destory();
    }

}
