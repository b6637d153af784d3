/*
 * Edit-form plugin for a message-sending template. Before binding it drops send-channel codes that
 * are no longer enabled. After binding it fills the sendchannel combo with the enabled fixed
 * channels (codes "0", "1", "2") and all dynamic channels, then copies scene, channels, subjects
 * and bodies from the linked message template. The sendchannel value is a comma-joined code list
 * ending in a comma. propertyChanged caps it at seven codes, and caps the non-email dynamic
 * channels at the number of lettered tab pages. A rollback restores the value cached in page cache
 * under previousSendChannel, and an instance flag marks the nested change event that the restore
 * raises. setContentConf shows the tabs for the chosen channels, writes a channel-to-tab map into
 * page cache and loads subjects and bodies; customEvent and click together insert "{variable}"
 * text into whichever field reported focus.
 */
package kd.sihc.soebs.formplugin.web.tempmanage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.Control;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.control.Vector;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.portal.util.SerializationUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sihc.soebs.business.formservice.MsgTemplateFormService;
import kd.sihc.soebs.business.queryservice.MsgTemplateQueryService;
import kd.sihc.soebs.business.queryservice.TempManageQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.MsgTemplateConstants;

/**
 * @desc 消息通知发送模板编辑页面
 */
public final class MsgSendTemplateEdit extends HRDynamicFormBasePlugin implements MsgTemplateConstants {

    private static final Log LOG = LogFactory.getLog(MsgSendTemplateEdit.class);
    /**
     * Shared by the static setMsgChannel and the instance methods; queryAllEnabledMsgChannel is
     * keyed by channel number, and queryMsgChannel returns the dynamic channels in the order every
     * list here is sorted by.
     */
    private static final TempManageQueryService TEMP_MANAGE_QUERY_SERVICE = ServiceFactory.getService(TempManageQueryService.class);
    /**
     * 标记当前propertyChanged是否由类型限制逻辑触发，避免回退时递归触发
     */
    private boolean isLimitingDynamicChannel = false;
    /**
     * 缓存上一次的模板渠道值
     */
    private static final String CACHE_PREVIOUS_SENDCHANNEL = "previousSendChannel";
    /**
     * 固定渠道 码值→编码 映射
     */
    private static final Map<String, String> FIXED_CHANNEL_MAP = new HashMap<>();
    /**
     * 邮件渠道类型
     */
    private static final String CATEGORY_EMAIL = "email";

    static {
        // Keys are the combo codes of the fixed channels and values are the numbers that the
        // enabled-channel map uses, so a fixed code such as "0" is checked as "email"; any code
        // absent from this map is treated as a dynamic channel number.
        FIXED_CHANNEL_MAP.put("0", "email");
        FIXED_CHANNEL_MAP.put("1", "sms");
        FIXED_CHANNEL_MAP.put("2", "sysnotice");
    }

    /**
     * 最大发送渠道数量
     */
    private static final int MAX_SEND_CHANNEL_COUNT = 7;

    /**
     * Used only by setContentConf, to load the email body text for a template id.
     */
    private static final MsgTemplateQueryService MSG_TEMPLATE_QUERY_SERVICE = new MsgTemplateQueryService();

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        // Resets the dirty flag before the cleanup below; filterDisabledSendChannel writes the
        // data entity directly instead of calling setValue, so its correction does not go through
        // the model's setValue path.
        this.getModel().setDataChanged(false);
        //筛除已不存在或已禁用的发送渠道
        filterDisabledSendChannel();
        //富文本设置不为空
        this.getModel().setValue("thememustinput", "1");
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        // 设置滑动面板下的form
        MsgTemplateFormService.setSlidePreviewForm(this.getView());
        // The combo items are rebuilt on every bind, so channels enabled or disabled since the
        // last open are reflected.
        setMsgChannel(this.getView());
        //初始缓存发送渠道值
        String initVal = getModel().getDataEntity().getString("sendchannel");
        // Seeds the rollback value, so the first user change to sendchannel already has a previous
        // value to fall back to when it exceeds the limits.
        this.getPageCache().put(CACHE_PREVIOUS_SENDCHANNEL, initVal != null ? initVal : "");
        DynamicObject msgTem = this.getView().getModel().getDataEntity().getDynamicObject("msgtemplate");
        // Same steps as the msgtemplate branch of propertyChanged, but with initFlag true, so
        // every subject and body field is reloaded from the template and not only those of newly
        // added channels.
        if (msgTem != null && msgTem.get("usescene") != null) {
            // 设置使用场景的值
            DynamicObject useSceneDyn = msgTem.getDynamicObject("usescene");
            getModel().setValue("usescene", useSceneDyn);
            getModel().setValue("sendchannel", msgTem.getString("sendchannel"));
            //初始化动态渠道变量选项值
            initMsgTempVariablesLabels();
            setContentConf(true, "");
            this.getView().updateView("msgnoticeflex");
        }
    }

    /**
     * @descript 设置消息渠道
     */
    public static void setMsgChannel(IFormView view) {
        //获取启用的渠道集合（key=编码/number, value=BOS实体）
        Map<String, DynamicObject> enabledChannels = TEMP_MANAGE_QUERY_SERVICE.queryAllEnabledMsgChannel();
        // Items are fixed channels first, in email, SMS, system-notice order and only when
        // enabled, then every dynamic channel in query order with its number as the item value;
        // e.g. email and sms enabled plus one dynamic channel "wx" gives "0", "1", "wx".
        List<ComboItem> comboItems = new ArrayList<ComboItem>(16);
        //固定渠道：仅启用状态才添加（过滤禁用渠道）
        if (enabledChannels.containsKey("email")) {
            comboItems.add(new ComboItem(new LocaleString("邮件"), "0"));
        }
        if (enabledChannels.containsKey("sms")) {
            comboItems.add(new ComboItem(new LocaleString("短信"), "1"));
        }
        if (enabledChannels.containsKey("sysnotice")) {
            comboItems.add(new ComboItem(new LocaleString("系统消息"), "2"));
        }
        //动态渠道：直接加入集合
        DynamicObject[] dynamicChannels = TEMP_MANAGE_QUERY_SERVICE.queryMsgChannel();
        // A null result from queryMsgChannel leaves only the fixed items.
        if (dynamicChannels != null) {
            for (DynamicObject channel : dynamicChannels) {
                String number = channel.getString("number");
                String name = channel.getString("name");
                comboItems.add(new ComboItem(new LocaleString(name), number));
            }
        }
        ComboEdit sendChannelCombo = (ComboEdit) view.getControl("sendchannel");
        sendChannelCombo.setComboItems(comboItems);
    }

    /**
     * @descript 筛除已不存在或已禁用的发送渠道值
     */
    private void filterDisabledSendChannel() {
        //查询所有数据库中存在且启用的渠道编码集合
        Map<String, DynamicObject> enabledChannels = TEMP_MANAGE_QUERY_SERVICE.queryAllEnabledMsgChannel();
        String valueStr = getModel().getDataEntity().getString("sendchannel");
        // An empty value needs no filtering and stays as it is.
        if (HRStringUtils.isEmpty(valueStr)) {
            return;
        }
        // Strips the one trailing comma before splitting, e.g. "0,1,wx," becomes ["0","1","wx"];
        // with sms disabled and email and wx enabled, the kept list is ["0","wx"].
        String cleanStr = valueStr.endsWith(",") ? valueStr.substring(0, valueStr.length() - 1) : valueStr;
        String[] strArray = cleanStr.split(",");
        List<String> validChannels = new ArrayList<>();
        for (String channel : strArray) {
            if (HRStringUtils.isEmpty(channel)) {
                continue;
            }
            //固定渠道码值转换为key后判断
            String msgChannelNum = FIXED_CHANNEL_MAP.get(channel);
            if (msgChannelNum != null) {
                if (enabledChannels.containsKey(msgChannelNum)) {
                    validChannels.add(channel);
                }
            } else {
                if (enabledChannels.containsKey(channel)) {
                    validChannels.add(channel);
                }
            }
        }
        // Compares with the raw split length, which also counts empty pieces, so "0,,1," (three
        // pieces, two kept) is rewritten to "0,1," even when nothing was disabled.
        if (validChannels.size() != strArray.length) {
            //回写有效渠道（保留末尾逗号）
            String newValue = validChannels.isEmpty() ? "" : String.join(",", validChannels) + ",";
            getModel().getDataEntity().set("sendchannel", newValue);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // 获取点击的标签控件
        Control control = (Control) evt.getSource();
        // 获取当前使用场景的值
        DynamicObject msgSceneDym = this.getView().getModel().getDataEntity().getDynamicObject("usescene");
        // 邮件模板变量
        if (control.getKey().startsWith("labelemail_")) {
            // Label keys have the form label<channel>_<field>; the part after the first underscore
            // is the field passed with the scene id, and the name of the first returned row is the
            // variable inserted.
            String[] splitString = control.getKey().split("_");
            DynamicObject[] dynamicObjects = TEMP_MANAGE_QUERY_SERVICE.queryVariablesNameByField(splitString[1], msgSceneDym.getLong("id"));
            String focusInfo = this.getPageCache().get("focusInfo");
            // focusInfo is the last custom event name from customEvent; a click with no matching
            // focus does nothing.
            if (HRStringUtils.equals(focusInfo, "emailThemeFocus")) {
                this.setMultiTextClickLabel(dynamicObjects[0].getString("name"), "emailtheme");
            } else if (HRStringUtils.equals(focusInfo, "emailtemplateFocus")) {
                // The email body is a rich-text editor, so the variable is inserted on the client
                // at the cursor instead of being appended to a model value.
                this.setRichTextClickLabel(dynamicObjects[0].getString("name"));
            }
            // 短信模板变量
        } else if (control.getKey().startsWith("labelsms_")) {
            String[] splitString = control.getKey().split("_");
            DynamicObject[] dynamicObjects = TEMP_MANAGE_QUERY_SERVICE.queryVariablesNameByField(splitString[1], msgSceneDym.getLong("id"));
            String focusInfo = this.getPageCache().get("focusInfo");
            if (HRStringUtils.equals(focusInfo, "themesmsFocus")) {
                this.setMultiTextClickLabel(dynamicObjects[0].getString("name"), "smstheme");
            } else if (HRStringUtils.equals(focusInfo, "smstemplateFocus")) {
                this.setMultiTextClickLabel(dynamicObjects[0].getString("name"), "smstemplate");
            }
            // 系统模板变量
        } else if (control.getKey().startsWith("labelsys_")) {
            String[] splitString = control.getKey().split("_");
            DynamicObject[] dynamicObjects = TEMP_MANAGE_QUERY_SERVICE.queryVariablesNameByField(splitString[1], msgSceneDym.getLong("id"));
            String focusInfo = this.getPageCache().get("focusInfo");
            if (HRStringUtils.equals(focusInfo, "themesysFocus")) {
                this.setMultiTextClickLabel(dynamicObjects[0].getString("name"), "systheme");
            } else if (HRStringUtils.equals(focusInfo, "systemplateFocus")) {
                this.setMultiTextClickLabel(dynamicObjects[0].getString("name"), "systemplate");
            }
        } else {
            // 动态渠道模板变量：格式为 label{英文小写字母}_{sendchenum}
            String key = control.getKey();
            // Reached only for keys that did not match the email, sms or sys prefixes; it needs
            // exactly one lowercase letter followed by an underscore, e.g. "labelb_xyz" gives
            // letter 'b'.
            if (key.startsWith("label") && key.length() > "label".length()) {
                String afterLabel = key.substring("label".length());
                if (afterLabel.length() >= 2 && Character.isLowerCase(afterLabel.charAt(0)) && afterLabel.charAt(1) == '_') {
                    char letter = afterLabel.charAt(0);
                    // The letter names the lettered page's fields: for 'b', focus "btemplateFocus"
                    // appends to btemplate and focus "bthemeFocus" appends to btheme.
                    String templateKey = letter + "template";
                    String tempKey = letter + "theme";
                    String[] splitString = key.split("_");
                    DynamicObject[] dynamicObjects = TEMP_MANAGE_QUERY_SERVICE.queryVariablesNameByField(splitString[1], msgSceneDym.getLong("id"));
                    String focusInfo = this.getPageCache().get("focusInfo");
                    if (HRStringUtils.equals(focusInfo, templateKey + "Focus")) {
                        this.setMultiTextClickLabel(dynamicObjects[0].getString("name"), templateKey);
                    } else if (HRStringUtils.equals(focusInfo, tempKey + "Focus")) {
                        this.setMultiTextClickLabel(dynamicObjects[0].getString("name"), tempKey);
                    }
                }
            }
        }
    }

    @Override
    public void onGetControl(OnGetControlArgs args) {
        String key = args.getKey();
        // 标签文本控件，title变量使用
        if (key.startsWith("label")) {
            // Every control key starting with "label" gets a Vector with this plugin as its click
            // listener, which is how label clicks reach the click method above.
            Vector vector = new Vector();
            vector.setKey(key);
            vector.setView(this.getView());
            vector.addClickListener(this);
            args.setControl(vector);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propertyName = args.getProperty().getName();
        // Choosing a template resets scene and channels from it, clears the variable fields and
        // reloads all content with initFlag true.
        if ("msgtemplate".equals(propertyName)) {
            DynamicObject msgTem = this.getView().getModel().getDataEntity().getDynamicObject("msgtemplate");
            if (msgTem != null && msgTem.get("usescene") != null) {
                // 设置使用场景的值
                DynamicObject useSceneDyn = msgTem.getDynamicObject("usescene");
                getModel().setValue("usescene", useSceneDyn);
                getModel().setValue("sendchannel", msgTem.getString("sendchannel"));
                //初始化动态渠道变量选项值
                initMsgTempVariablesLabels();
                setContentConf(true, "");
                this.getView().updateView("msgnoticeflex");
            }
        } else if ("sendchannel".equals(propertyName)) {
            //获取当前值和缓存中的上一次值
            Object valueObj = getModel().getDataEntity().get("sendchannel");
            // The page cache holds the value seen before this change, or the value restored by the
            // last rollback.
            String newValue = valueObj != null ? valueObj.toString() : "";
            String prevVal = this.getPageCache().get(CACHE_PREVIOUS_SENDCHANNEL);
            //如果是类型限制逻辑触发的回退，直接回退不递归
            if (isLimitingDynamicChannel) {
                isLimitingDynamicChannel = false;
                // prevVal here is whatever the cache held when the rollback was made: the
                // pre-change value after an over-seven rollback, or the untruncated selection
                // after a truncation, because the else branch cached it before truncating.
                setContentConf(false, prevVal);
                this.getPageCache().put(CACHE_PREVIOUS_SENDCHANNEL, newValue);
            } else {
                //检查是否超过最大渠道数量（排除仅末尾逗号的空值）
                if (this.countFromValue(newValue) > MAX_SEND_CHANNEL_COUNT) {
                    LOG.info("sendchannel overflow! newValue=[" + newValue
                            + "], count=" + countFromValue(newValue)
                            + ", prevCache=[" + prevVal + "]");
                    //用缓存值回退
                    if (HRStringUtils.isEmpty(prevVal)) {
                        //缓存为空时，从ChangeSet获取旧值
                        ChangeData[] changeSet = args.getChangeSet();
                        if (changeSet != null && changeSet.length > 0) {
                            prevVal = changeSet[0].getOldValue().toString();
                        }
                    }
                    // With no usable old value there is no rollback and the oversized value stays;
                    // the return skips the view refresh in either case.
                    if (!HRStringUtils.isEmpty(prevVal)) {
                        isLimitingDynamicChannel = true;
                        getModel().setValue("sendchannel", prevVal);
                    }
                    return;
                }
                else {
                    //更新缓存为当前值（未超限时缓存跟随用户变更）
                    this.getPageCache().put(CACHE_PREVIOUS_SENDCHANNEL, newValue);
                    //限制动态渠道数量和类型（开关由内部控制）
                    boolean truncated = this.limitDynamicChannelCount();
                    // When truncation did call setValue, the nested event refreshes the panel
                    // through the flag branch, so refreshing here as well would load the dynamic
                    // channel data twice.
                    if (!truncated) {
                        //limitDynamicChannelCount返回false表示未对sendchannel做setValue
                        //只需刷新动态渠道面板
                        this.setContentConf(false, prevVal);
                    }
                }
            }
            // Redraws the container holding the channel tabs after any shown or hidden pages and
            // changed field values.
            this.getView().updateView("msgnoticeflex");
        }
        // Called for every property change; it only acts on emailtheme.
        emailThemeChange(propertyName);

    }

    private void initMsgTempVariablesLabels() {
        // Clears the SMS and system bodies and the email editor before the labels are rebuilt for
        // the new scene, so text that used the old scene's variables is not kept.
        this.getModel().setValue("smstemplate", null);
        this.getModel().setValue("systemplate", null);
        RichTextEditor emailRichText = (RichTextEditor) this.getView().getControl("emailtemplate");
        emailRichText.setText(null);
        IFormView view = this.getView();
        DynamicObject useSceneDyn = this.getModel().getDataEntity().getDynamicObject("usescene");
        MsgTemplateFormService.updateMsgTempVariablesLabel(view, useSceneDyn);
        MsgTemplateFormService.updateDynamicChannelVariablesLabel(view, useSceneDyn);
        //初始化动态渠道模板字段
        List<Character> dynLetters = getDynamicChannelLetters();
        // Clears atemplate, btemplate and so on, one for each lettered page; 'a' + i gives the
        // same letters as the list because the list is contiguous from 'a'.
        for (int i = 0; i < dynLetters.size(); i++) {
            this.getModel().setValue(String.valueOf((char) ('a' + i)) + "template", null);
        }
    }

    /**
     * @descript 获取动态渠道字母列表（根据页面中实际存在的分页控件动态判断）
     */
    private List<Character> getDynamicChannelLetters() {
        List<Character> letters = new ArrayList<Character>();
        // Stops at the first missing page control, so only a contiguous run pagea, pageb, ...
        // counts; if pagea is absent the list is empty and no dynamic tabs are used.
        for (char c = 'a'; c <= 'z'; c++) {
            if (this.getView().getControl("page" + c) == null) {
                break;
            }
            letters.add(Character.valueOf(c));
        }
        return letters;
    }

    private void setContentConf(boolean initFlag, String oldValue) {
        Object value = this.getView().getModel().getDataEntity().get("sendchannel");
        String valueStr;
        if (value == null) {
            valueStr = "";
        } else {
            valueStr = value.toString();
        }
        // No channels, or only the separator: every tab is hidden, all lettered fields are cleared
        // and the channel-to-tab cache is emptied.
        if (HRStringUtils.isEmpty(valueStr) || ",".equals(valueStr)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"ematabpage", "smstabpage", "systabpage"});
            // 同时隐藏动态渠道页签并重置字段
            List<Character> dynLetters = getDynamicChannelLetters();
            for (char c : dynLetters) {
                this.getView().setVisible(false, new String[]{"page" + c});
                this.getModel().setValue(c + "sendchenum", "");
                this.getModel().setValue(c + "template", "");
                this.getModel().setValue(c + "theme", "");
            }
            // 清除缓存
            this.getPageCache().put("cache_sendchannel", "");
            return;
        }
        // Drops the last character, which is the trailing comma in values written by this class,
        // e.g. "0,wx," gives ["0","wx"].
        String[] strArray = valueStr.substring(0, valueStr.length() - 1).split(",");
        // 转成便于操作的集合
        List<String> sList = Arrays.asList(strArray);
        // After sorting, fixed codes come first in 0, 1, 2 order, then dynamic numbers in query
        // order; codes found in neither are dropped.
        sList = sortSendChannelList(sList);
        //动态控制页面隐藏
        this.getView().setVisible(Boolean.FALSE, new String[]{"ematabpage", "smstabpage", "systabpage"});
        //控制所有动态渠道页签的可见性
        List<Character> dynLetters = getDynamicChannelLetters();
        for (char c : dynLetters) {
            this.getView().setVisible(false, "page" + c);
        }
        //从sendchannel提取出动态渠道编码（排除内置渠道：0=邮件, 1=短信, 2=系统通知）
        List<String> selectedDynNums = sList.stream()
                .filter(s -> !HRStringUtils.isEmpty(s)
                        && !"0".equals(s) && !"1".equals(s) && !"2".equals(s))
                .collect(Collectors.toList());
        //查询渠道的详细数据（编码+名称+类型）
        DynamicObject[] dynamicChannels = TEMP_MANAGE_QUERY_SERVICE.queryMsgChannel();
        Map<String, String> channelNumberNameMap = new HashMap<String, String>();
        Map<String, String> channelNumberCategoryMap = new HashMap<String, String>();
        if (dynamicChannels != null) {
            for (DynamicObject channel : dynamicChannels) {
                String num = channel.getString("number");
                channelNumberNameMap.put(num, channel.getString("name"));
                channelNumberCategoryMap.put(num, channel.getString("category"));
            }
        }
        //将动态渠道分为邮件类型和其他类型
        List<String> emailTypeDynNums = new ArrayList<String>();
        List<String> otherDynNums = new ArrayList<String>();
        for (String dynNum : selectedDynNums) {
            String category = channelNumberCategoryMap.get(dynNum);
            if (CATEGORY_EMAIL.equals(category)) {
                emailTypeDynNums.add(dynNum);
            } else {
                otherDynNums.add(dynNum);
            }
        }
        FieldEdit control = (FieldEdit) this.getView().getControl("emailtheme");
        // The email subject is required whenever the email tab is shown, whether for the fixed
        // email channel or for an email-category dynamic channel.
        boolean showEmailTab = sList.contains("0") || !emailTypeDynNums.isEmpty();
        if (showEmailTab) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"ematabpage"});
            control.setMustInput(true);
        } else {
            control.setMustInput(false);
        }
        FieldEdit smsThemeControl = (FieldEdit) this.getView().getControl("smstheme");
        if (sList.contains("1")) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"smstabpage"});
        }
        FieldEdit sysThemeControl = (FieldEdit) this.getView().getControl("systheme");
        if (sList.contains("2")) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"systabpage"});
        }
        //对other类型的动态渠道排序（与MsgChannel实体顺序一致）
        List<String> dynList = new ArrayList<String>();
        if (dynamicChannels != null) {
            for (DynamicObject channel : dynamicChannels) {
                String num = channel.getString("number");
                if (otherDynNums.contains(num)) {
                    dynList.add(num);
                }
            }
        }
        // 构建渠道->分页标识 映射并存入缓存
        // 固定渠道码值"0"/"1"/"2"对应 email/sms/sys，其他类型动态渠道依序对应字母分页
        Map<String, String> channelCodeMap = new LinkedHashMap<String, String>(16);
        if (sList.contains("0")) {
            channelCodeMap.put("0", "email");
        }
        if (sList.contains("1")) {
            channelCodeMap.put("1", "sms");
        }
        if (sList.contains("2")) {
            channelCodeMap.put("2", "sys");
        }
        //邮件类型动态渠道也映射到email页签
        for (String num : emailTypeDynNums) {
            channelCodeMap.put(num, "email");
        }
        //其他类型动态渠道依序映射到字母页签
        for (int i = 0; i < dynList.size() && i < dynLetters.size(); i++) {
            channelCodeMap.put(dynList.get(i), String.valueOf((char) ('a' + i)));
        }
        this.getPageCache().put("cache_sendchannel", SerializationUtils.toJsonString(channelCodeMap));
        // 初始化时主题和模板从消息模板中获取
        DynamicObject msgTemplate = this.getModel().getDataEntity(true).getDynamicObject("msgtemplate");
        // Without a template the tabs and the cache are already set, but no subject or body is
        // loaded.
        if (msgTemplate == null) {
            return;
        }
        Set<String> oldChannelSet = parseChannelSet(oldValue);
        //初始化或新增邮件渠道时设置邮件主题
        if (initFlag || (sList.contains("0") && !oldChannelSet.contains("0"))) {
            this.getModel().setValue("emailtheme", msgTemplate.get("emailtheme"));
        }
        if (initFlag || (sList.contains("1") && !oldChannelSet.contains("1"))) {
            this.getModel().setValue("smstheme", msgTemplate.get("themesms"));
            this.getModel().setValue("smstemplate", msgTemplate.get("smstemplate"));
        }
        if (initFlag || (sList.contains("2") && !oldChannelSet.contains("2"))) {
            this.getModel().setValue("systheme", msgTemplate.get("themesys"));
            this.getModel().setValue("systemplate", msgTemplate.get("systemplate"));
        }
        // The email body is fetched by template id and written straight into the editor control.
        if (initFlag || (sList.contains("0") && !oldChannelSet.contains("0"))) {
            String emailText = MSG_TEMPLATE_QUERY_SERVICE.queryMsgTemplateStyle(msgTemplate.getLong("id"));
            RichTextEditor emailRichText = (RichTextEditor) this.getView().getControl("emailtemplate");
            emailRichText.setText(emailText);
        }
        //动态渠道处理
        if (dynList.isEmpty()) {
            for (char c : dynLetters) {
                this.getModel().setValue(c + "sendchenum", "");
                this.getModel().setValue(c + "template", "");
                this.getModel().setValue(c + "theme", "");
            }
            return;
        }
        //从动态渠道分录中获取已保存的动态渠道模板主题和模板内容
        Map<String, String> savedThemeMap = new HashMap<String, String>();
        Map<String, String> savedTemplateMap = new HashMap<String, String>();
        DynamicObjectCollection dyRows = msgTemplate != null
                ? msgTemplate.getDynamicObjectCollection("dyentity") : null;
        if (dyRows == null) {
            return;
        }
        // Saved per-channel subject and body are keyed by dysendnum; rows without a number are
        // skipped.
        for (DynamicObject row : dyRows) {
            String num = row.getString("dysendnum");
            if (!HRStringUtils.isEmpty(num)) {
                savedThemeMap.put(num, row.getString("dytheme"));
                savedTemplateMap.put(num, row.getString("dytemplate"));
            }
        }
        for (int i = 0; i < dynList.size() && i < dynLetters.size(); i++) {
            char letter = (char) ('a' + i);
            String channelNumber = dynList.get(i);
            String tabKey = "page" + letter;
            String channelName = channelNumberNameMap.get(channelNumber);
            //设置模板和主题值（仅初始化或该渠道新启用时覆盖）
            if (initFlag || (sList.contains(channelNumber) && !oldChannelSet.contains(channelNumber))) {
                this.getModel().setValue(letter + "template", savedTemplateMap.get(channelNumber));
                this.getModel().setValue(letter + "theme", savedThemeMap.get(channelNumber));
            }
            //设置发送渠道编码字段
            this.getModel().setValue(letter + "sendchenum", channelNumber);
            //显示分页并设置渠道名称
            if (channelName != null) {
                TabPage tabPage = (TabPage) this.getView().getControl(tabKey);
                if (tabPage != null) {
                    tabPage.setText(new LocaleString(channelName));
                }
                this.getView().setVisible(true, new String[]{tabKey});
            }
        }
        //清空多余分页的字段值
        for (int i = dynList.size(); i < dynLetters.size(); i++) {
            char letter = (char) ('a' + i);
            this.getModel().setValue(letter + "template", "");
            this.getModel().setValue(letter + "theme", "");
            this.getModel().setValue(letter + "sendchenum", "");
        }

    }

    /**
     * @descript 解析逗号分隔的渠道值为集合
     */
    private Set<String> parseChannelSet(String valueStr) {
        // An empty or null input yields an empty set that cannot be modified; otherwise the
        // trailing comma is stripped and empty pieces are skipped.
        if (HRStringUtils.isEmpty(valueStr)) {
            return Collections.emptySet();
        }
        String cleanStr = valueStr.endsWith(",") ? valueStr.substring(0, valueStr.length() - 1) : valueStr;
        Set<String> result = new HashSet<String>();
        for (String s : cleanStr.split(",")) {
            if (!HRStringUtils.isEmpty(s)) {
                result.add(s);
            }
        }
        return result;
    }

    /**
     * @descript 从字符串值计算渠道数量（排除仅末尾逗号的空值）
     */
    private int countFromValue(String valueStr) {
        // Counts non-empty codes: "0,1," gives 2, "," gives 0 and "0,,1" gives 2.
        if (HRStringUtils.isEmpty(valueStr)) {
            return 0;
        }
        String cleanStr = valueStr.endsWith(",") ? valueStr.substring(0, valueStr.length() - 1) : valueStr;
        int count = 0;
        for (String s : cleanStr.split(",")) {
            if (!HRStringUtils.isEmpty(s)) {
                count++;
            }
        }
        return count;
    }

    /**
     * @descript 限制动态模板渠道数量，超限时截断并提示
     * 其他类型动态渠道最多为动态分页数量，邮件类型动态渠道不占用分页
     * @return true表示已对sendchannel执行了setValue（调用方不应再调setContentConf，避免重复加载动态渠道数据）
     */
    private boolean limitDynamicChannelCount() {
        String valueStr = this.getModel().getDataEntity().getString("sendchannel");
        if (HRStringUtils.isEmpty(valueStr)) {
            return false;
        }
        String cleanStr = valueStr.endsWith(",") ? valueStr.substring(0, valueStr.length() - 1) : valueStr;
        String[] strArray = cleanStr.split(",");
        // 查询渠道的类型映射
        DynamicObject[] allDynamicChannels = TEMP_MANAGE_QUERY_SERVICE.queryMsgChannel();
        Map<String, String> dynNumCategoryMap = new HashMap<String, String>();
        if (allDynamicChannels != null) {
            for (DynamicObject channel : allDynamicChannels) {
                dynNumCategoryMap.put(channel.getString("number"), channel.getString("category"));
            }
        }
        //分类渠道集合
        List<String> fixedChannels = new ArrayList<String>();
        List<String> emailTypeChannels = new ArrayList<String>();
        List<String> otherDynamicChannels = new ArrayList<String>();
        //将渠道按类型分类
        for (String channel : strArray) {
            if (HRStringUtils.isEmpty(channel)) {
                continue;
            }
            // Fixed codes are matched first, then email category; anything else, including numbers
            // unknown to the query, counts toward the lettered-page limit.
            if (FIXED_CHANNEL_MAP.containsKey(channel)) {
                fixedChannels.add(channel);
            } else if (CATEGORY_EMAIL.equals(dynNumCategoryMap.get(channel))) {
                emailTypeChannels.add(channel);
            } else {
                otherDynamicChannels.add(channel);
            }
        }
        //其他类型动态渠道最多为动态分页数量，邮件类型不占用分页
        int maxDynamicCount = getDynamicChannelLetters().size();
        if (otherDynamicChannels.size() > maxDynamicCount) {
            // Set before setValue so the nested propertyChanged takes the rollback branch instead
            // of running these checks again.
            isLimitingDynamicChannel = true;
            //保留前N个其他类型动态渠道，邮件类型全部保留
            List<String> orderedOtherChannels = new ArrayList<String>();
            if (allDynamicChannels != null) {
                for (DynamicObject channel : allDynamicChannels) {
                    String num = channel.getString("number");
                    if (otherDynamicChannels.contains(num)
                            && !CATEGORY_EMAIL.equals(channel.getString("category"))) {
                        orderedOtherChannels.add(num);
                    }
                }
            }
            List<String> keptOtherChannels = orderedOtherChannels.subList(0, maxDynamicCount);
            List<String> allChannels = new ArrayList<String>(fixedChannels);
            allChannels.addAll(emailTypeChannels);
            allChannels.addAll(keptOtherChannels);
            // The rebuilt value lists fixed codes, then email-category channels, then the kept
            // others, ending with the trailing comma.
            String newValue = String.join(",", allChannels) + ",";
            this.getModel().setValue("sendchannel", newValue);
            this.getView().showTipNotification("动态渠道最多可选" + maxDynamicCount + "个");
            return true;
        }
        return false;
    }

    /**
     * @descript 把集合按顺序排序
     */
    private List<String> sortSendChannelList(List<String> rawList) {
        List<String> orderedList = new ArrayList<>();
        // 添加固定渠道码值
        for (String fixed : Arrays.asList("0", "1", "2")) {
            // Fixed codes are placed in a set order regardless of the order they were selected in.
            if (rawList.contains(fixed)) {
                orderedList.add(fixed);
            }
        }

        // 按实体定义顺序添加动态渠道编码
        DynamicObject[] dynamicChannels = TEMP_MANAGE_QUERY_SERVICE.queryMsgChannel();
        if (dynamicChannels != null) {
            for (DynamicObject channel : dynamicChannels) {
                String num = channel.getString("number");
                if (rawList.contains(num)) {
                    orderedList.add(num);
                }
            }
        }
        return orderedList;
    }

    /**
     * @descript 转二次义
     */
    private void emailThemeChange(String propertyName) {
        // The subject is passed through encodeEmailTheme after each edit; it is written back only
        // when the encoding changes it, so the nested change event it raises stops once the text
        // encodes to itself.
        if ("emailtheme".equals(propertyName) && this.getModel().getValue("emailtheme") != null) {
            String theme = this.getModel().getValue("emailtheme").toString();
            String encoded = MsgTemplateFormService.encodeEmailTheme(theme);
            if (!encoded.equals(theme)) {
                this.getModel().setValue("emailtheme", encoded);
            }
        }
    }

    /**
     * @descript 邮件模版点击事件 光标到变量处
     */
    private void setRichTextClickLabel(String variateName) {
        // 获取点击的变量名
        String variableValue = "{" + variateName + "}";
        // The client-side editor performs the insertion, so this method does not write the model
        // value.
        IClientViewProxy proxy = (IClientViewProxy) this.getView().getService(IClientViewProxy.class);
        // 调用控件的方法并传参数（多文本控件名、方法名、参数值）
        proxy.invokeControlMethod("emailtemplate", "insertText", new Object[]{variableValue});
    }

    /**
     * @descript 多行文本点击事件
     */
    private void setMultiTextClickLabel(String variateName, String multiTextEdit) {
        // 获取点击的变量名
        String variableValue = "{" + variateName + "}";
        // Appends at the end of the field text rather than at a cursor, treating null as empty;
        // e.g. "Hi " with variable name gives "Hi {name}".
        String value = (String) this.getModel().getValue(multiTextEdit);
        this.getModel().setValue(multiTextEdit, (value == null ? "" : value) + variableValue);

    }

    @Override
    public void customEvent(CustomEventArgs args) {
        // 获取自定义事件名称
        String info = args.getEventName();
        // The event name is stored as-is; click compares it with names such as "emailThemeFocus"
        // or "btemplateFocus" to decide which field gets the variable.
        this.getPageCache().put("focusInfo", info);
    }

}
