/*
 * Drives the message-template edit form: it builds the send-channel multi-select, shows one
 * content tab per selected channel, inserts scene variables into the focused text field, checks
 * required content on save or submit, and prompts before closing when channel content was edited.
 * The sendchannel value is a comma-joined list with a trailing comma, where "0", "1" and "2" stand
 * for the built-in email, SMS and system-message channels and any other entry is a channel number
 * from the query service. Non-email dynamic channels are laid out in order on the letter-keyed
 * pages pagea, pageb and so on, whose fields <letter>theme, <letter>template and
 * <letter>sendchenum are filled from, and copied back to, the dyentity entry rows keyed by channel
 * number. The page cache holds the last accepted sendchannel value and the email body as loaded,
 * while instance flags keep programmatic field writes from being taken for user edits.
 */
package kd.sihc.soebs.formplugin.web.tempmanage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.Control;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.control.Vector;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.sihc.soebs.business.application.service.tempmanage.ITempManageParser;
import kd.sihc.soebs.business.domain.tempmanage.impl.EmailMessageImpl;
import kd.sihc.soebs.business.formservice.MsgTemplateFormService;
import kd.sihc.soebs.business.queryservice.TempManageQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.MsgTemplateConstants;
import kd.sihc.soebs.common.util.FormBizChangeUtils;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 消息模板单据插件
 * */
public final class MsgTemplateEdit extends HRDataBaseEdit implements MsgTemplateConstants {
  private static final Log LOG = LogFactory.getLog(MsgTemplateEdit.class);
  /**
   * Shared by every instance and by the static combo helpers; all channel lists, enabled-channel
   * maps and variable lookups in this plugin come from it, and several methods query it again on
   * each event instead of keeping a copy.
   */
  private static final TempManageQueryService TEMP_MANAGE_QUERY_SERVICE =
      ServiceFactory.getService(TempManageQueryService.class);
  /** 标记是否正在 setContentConf 中设置分录值，防止 trackDynamicFieldChange 误判 */
  private boolean isSettingContentConf = false;
  /** 标记超出上限是否正在修正 sendchannel，防止 count>7 分支与 count≤7 分支冲突 */
  private boolean isLimitingDynamicChannel = false;
  /** 标记是否跳过 beforeClosed 自定义检查（用户已确认动态字段修改提示后强制关闭） */
  private boolean skipBeforeClosedCheck = false;
  /** 自定义提示确认回调ID：用户确认关闭，跳过旧框直接关闭 */
  private static final String ACTION_EXIT_CONFIRM = "exitDynamicChannelConfirm";
  /** 动态渠道字段变更跟踪集合（如 atheme、atemplate） */
  private final Set<String> changedDynamicFields = new LinkedHashSet<>();
  /** 缓存键：记录上次 changeSet 处理后的 sendchannel 值，用于超出上限时回退 */
  private static final String CACHE_PREVIOUS_SENDCHANNEL = "previousSendChannel";
  /** 缓存键：富文本初始加载的邮件正文内容，用于关闭前精确判定是否真正修改 */
  private static final String CACHE_INITIAL_EMAIL_RICHTEXT = "initEmailRichText";

  /**
   * 关闭前校验：隐藏标签动态渠道字段的修改（通过BizEdited标记 + 主动快照比对双重检测）
   * 标准字段（发送渠道、名称、编码等）一并列入提示
   */
  @Override
  public void beforeClosed(BeforeClosedEvent e) {
    // Set only by confirmCallBack after the user accepts the custom prompt; it is reset at once so
    // a later close attempt is checked again, and the dirty state is dropped so the platform's own
    // unsaved-data prompt does not follow the custom one.
    if (skipBeforeClosedCheck) {
      skipBeforeClosedCheck = false;
      changedDynamicFields.clear();
      getModel().setDataChanged(false);
      e.setCheckDataChange(false);
      super.beforeClosed(e);
      return;
    }
    // 检测隐藏标签的动态渠道字段是否被修改
    List<String> changedDynamicDisplayNames = getChangedDynamicFieldDisplayNames();
    // Only channel content edits trigger the custom prompt; when none are found the platform's
    // standard close check runs unchanged.
    if (!changedDynamicDisplayNames.isEmpty()) {
      showCustomExitConfirm(e, changedDynamicDisplayNames);
      // No call to super here: showCustomExitConfirm has already cancelled the close, and the
      // retry comes from confirmCallBack.
      return;
    }
    super.beforeClosed(e);
  }

  /**
   * 拦截关闭，展示自定义提示框，仅确认"允许关闭"
   */
  public void showCustomExitConfirm(BeforeClosedEvent e, List<String> changedDynamicDisplayNames) {
    // 将动态字段的BizChanged标记清除，防止平台旧框重复提示动态字段
    clearDynamicFieldBizChanges();
    // Standard header fields are listed before channel content, so the prompt names header changes
    // first.
    List<String> allChangedNames = new ArrayList<>();
    // 标准字段：利用BizEdited自动追踪
    DynamicObject dataEntity = getModel().getDataEntity();
    // getStdFieldDisplayName returns null for channel content fields and for any other property,
    // so this loop can only add sendchannel, name, number, usescene and description.
    for (IDataEntityProperty prop : dataEntity.getDataEntityState().getBizChangedProperties()) {
      String displayName = getStdFieldDisplayName(prop.getName());
      if (displayName != null) {
        allChangedNames.add(displayName);
      }
    }
    // 动态字段（含邮件富文本等固定字段的动态渠道部分）
    allChangedNames.addAll(changedDynamicDisplayNames);

    // Names are joined with a full-width comma, matching the Chinese message text.
    String fieldNames = String.join("，", allChangedNames);
    String message =
        ResManager.loadKDString("单据头变动字段：", "MsgTemplatePlugin_12", "sihc-soebs-formplugin") + fieldNames;

    // Cancelling keeps the form open; the close is retried only if the user answers OK.
    e.setCancel(true);
    // The callback id routes the user's answer to confirmCallBack below.
    getView().showConfirm(message, MessageBoxOptions.OKCancel, new ConfirmCallBackListener(ACTION_EXIT_CONFIRM, this));
  }

  /**
   * 确认回调：用户点击"允许关闭"后跳过 beforeClosed 检查直接关闭
   */
  @Override
  public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
    // Callbacks with any other id are left entirely to the parent.
    super.confirmCallBack(messageBoxClosedEvent);
    if (ACTION_EXIT_CONFIRM.equals(messageBoxClosedEvent.getCallBackId())) {
      MessageBoxResult result = messageBoxClosedEvent.getResult();
      // OK and Yes both count as consent; Cancel or any other result leaves the form open with the
      // skip flag unset.
      if (MessageBoxResult.OK.equals(result) || MessageBoxResult.Yes.equals(result)) {
        skipBeforeClosedCheck = true;
        // close() runs beforeClosed again, which now sees the flag and lets the close through.
        getView().close();
      }
    }
  }

  /**
   * 获取隐藏标签内被修改的动态渠道字段名称列表
   * 1. 通过 BizEdited 检测保存后的变更
   * 2. 通过主动快照比对检测保存后的变更
   * 3. 通过 changedDynamicFields 跟踪当前会话中的变更（解决 clearDynamicFieldBizChanges 清除 BizEdited 的问题）
   * 返回用户可读的中文名称，如"邮件主题""短信标题"等
   *
   * @return List<String> 被修改的动态字段中文名称列表，无修改时返回空列表
   */
  private List<String> getChangedDynamicFieldDisplayNames() {
    // 合并：直接跟踪的动态字段 + BizEdited检测的字段 + 主动快照比对的字段
    java.util.Set<String> detectedFields = new java.util.LinkedHashSet<>(changedDynamicFields);
    // The result set starts from the fields tracked during this session, because
    // clearDynamicFieldBizChanges may already have wiped their BizChanged marks.
    DynamicObject dataEntity = getModel().getDataEntity();
    List<Character> dynLetters = getDynamicChannelLetters();
    // From the entity's BizChanged list, two kinds of keys are taken: <letter>theme or
    // <letter>template for each letter page present, and the seven fixed-channel content fields.
    for (IDataEntityProperty prop : dataEntity.getDataEntityState().getBizChangedProperties()) {
      String propName = prop.getName();
      for (Character dynLetter : dynLetters) {
        char letter = dynLetter;
        if (propName.equals(letter + "theme") || propName.equals(letter + "template")) {
          detectedFields.add(propName);
        }
      }
      // 动态渠道相关的固定字段
      if (isFixedChannelField(propName)) {
        detectedFields.add(propName);
      }
    }
    // 邮件富文本：与页面缓存中的初始内容对比，精确判定是否被修改（避免保存后误报）
    String initEmailContent = getPageCache().get(CACHE_INITIAL_EMAIL_RICHTEXT);
    // The email body is judged by text, not by dirty flag; if no initial text was cached, it is
    // never reported as changed.
    boolean emailBodyChanged = false;
    RichTextEditor emailRichText = getView().getControl("emailtemplate");
    if (emailRichText != null) {
      String currentContent = emailRichText.getText();
      // For example, a cached body "" and a current body "<p>x</p>" differ, so emailtemplate is
      // added and later shown as the email body.
      if (initEmailContent != null && currentContent != null && !currentContent.equals(initEmailContent)) {
        emailBodyChanged = true;
      }
    }
    if (emailBodyChanged) {
      detectedFields.add("emailtemplate");
    }
    List<String> displayNames = new ArrayList<>();
    // Nothing was changed, so the channel query below is skipped.
    if (detectedFields.isEmpty()) {
      return displayNames;
    }
    // 将变更字段按渠道分组，同一渠道的标题和正文变更归入同一渠道
    Map<String, java.util.Set<String>> channelChanges = new LinkedHashMap<>(); // channelKey -> Set(types)
    // Fields are grouped by channel with the change kind, e.g. {btheme, emailrichtext,
    // smstemplate} becomes b → [theme], email → [template], sms → [template]; a channel that
    // changed both its title and body gets both names.
    for (String fieldKey : detectedFields) {
      String chKey = getChannelKey(fieldKey);
      String chType = getChannelChangeType(fieldKey);
      if (chKey != null && chType != null) {
        channelChanges.computeIfAbsent(chKey, k -> new java.util.LinkedHashSet<>()).add(chType);
      }
    }
    // Each row holds channel key, display name and title word; email uses 主题 while SMS and system
    // messages use 标题, giving names such as 邮件主题 or 短信正文, always listed in email, SMS, system
    // order.
    String[][] fixedChannels = {{"email", "邮件", "主题"}, {"sms", "短信", "标题"}, {"sysnotice", "系统消息", "标题"}};
    for (String[] fc : fixedChannels) {
      java.util.Set<String> types = channelChanges.get(fc[0]);
      if (types != null) {
        if (types.contains("theme")) {
          displayNames.add(fc[1] + fc[2]);
        }
        if (types.contains("template")) {
          displayNames.add(fc[1] + "正文");
        }
      }
    }
    // Letter groups such as "b" carry no name of their own; the queried channel list supplies the
    // name through each page's recorded channel number.
    DynamicObject[] dynChannels = TEMP_MANAGE_QUERY_SERVICE.queryMsgChannel();
    appendDynamicChannelDisplayNames(displayNames, dynChannels, dynLetters, dataEntity, channelChanges);
    return displayNames;
  }


  /**
   * 将动态渠道变更追加到显示名称列表
   */
  public void appendDynamicChannelDisplayNames(List<String> displayNames, DynamicObject[] dynChannels,
      List<Character> dynLetters, DynamicObject dataEntity, Map<String, java.util.Set<String>> channelChanges) {
    // For each queried channel, the letter page whose <letter>sendchenum equals the channel number
    // is found and its recorded changes become "<name>标题" and "<name>正文"; output follows the query
    // order, not the letter order, and a null channel list adds nothing.
    if (dynChannels != null) {
      for (DynamicObject ch : dynChannels) {
        String num = ch.getString("number");
        String name = ch.getString("name");
        for (Character dynLetter : dynLetters) {
          char letter = dynLetter;
          String chNum = dataEntity.getString(letter + "sendchenum");
          if (!num.equals(chNum)) {
            continue;
          }
          java.util.Set<String> types = channelChanges.get(String.valueOf(letter));
          if (types != null) {
            if (types.contains("theme")) {
              displayNames.add(name + "标题");
            }
            if (types.contains("template")) {
              displayNames.add(name + "正文");
            }
          }
          // The first matching letter ends the search, so each channel is named at most once.
          break;
        }
      }
    }
  }

  private String getStdFieldDisplayName(String fieldName) {
    // Channel content fields are reported per channel by getChangedDynamicFieldDisplayNames, so
    // they are kept out of the standard list.
    if (isFixedChannelField(fieldName)) {
      return null;
    }
    // Any field not listed here yields null and is left out of the close prompt.
    switch (fieldName) {
      case "sendchannel":
        return "发送渠道";
      case "name":
        return "名称";
      case "number":
        return "编码";
      case "usescene":
        return "适用场景";
      case "description":
        return "描述";
      default:
        return null;
    }
  }

  String FLEX_EMAIL_THEME_PANEL = "emailthemeflexpanelap";
  // 邮件主题变量集合前缀
  String EMAIL_THEME_VARIABLE_PREFIX = "emailtheme_";
  // 发送渠道：前端下拉选项编码 → 内置渠道number映射
  // 下拉选项值为"0"/"1"/"2"，对应固定渠道number为"email"/"sms"/"sysnotice"
  private static final Map<String, String> FIXED_CHANNEL_MAP = new HashMap<>();

  static {
    // Only these three keys are fixed-channel codes; filtering, validation and the dynamic limit
    // treat any other sendchannel entry as a dynamic channel number.
    FIXED_CHANNEL_MAP.put("0", "email");
    FIXED_CHANNEL_MAP.put("1", "sms");
    FIXED_CHANNEL_MAP.put("2", "sysnotice");
  }

  /**
   * Dynamic channels of this category share the email tab instead of taking a letter page, so they
   * are left out of the letter-page limit and the per-letter required checks.
   */
  private static final String CATEGORY_EMAIL = "email";
  /** 最大可选发送渠道总数 */
  private static final int MAX_SEND_CHANNEL_COUNT = 7;

  @Override
  public void registerListener(EventObject event) {
    super.registerListener(event);
    // The preview label and the vector icon both open the preview; variable labels get their click
    // listener in onGetControl instead.
    this.addClickListeners("previewlbl", "vectorap");
  }

  @Override
  public void beforeBindData(EventObject event) {
    // Order matters below: disabled channels are filtered out first, so setContentConf lays out
    // tabs only for channels that are still enabled.
    super.beforeBindData(event);
    // 清除脏数据状态，防止打开单据时误弹修改提示
    getModel().setDataChanged(false);
    OperationStatus status = this.getView().getFormShowParameter().getStatus();
    // 如果单据处于查看状态,则不可修改
    if (OperationStatus.VIEW.equals(status)) {
      // In view status the modify button is hidden.
      this.getView().setVisible(Boolean.FALSE, new String[] { "bar_modify" });
    }
    // The filter writes the entity directly, so no propertyChanged event and no overflow check run
    // for this cleanup.
    filterDisabledSendChannel();
    // Runs before controls are bound, so the letter fields and tab visibility are ready when the
    // form first renders.
    setContentConf();
  }

  @Override
  public void afterBindData(EventObject event) {
    super.afterBindData(event);
    // The usescene value decides which variable labels are shown for the fixed and the dynamic
    // channel fields.
    DynamicObject useSceneDyn = getModel().getDataEntity().getDynamicObject("usescene");
    MsgTemplateFormService.updateMsgTempVariablesLabel(getView(), useSceneDyn);
    // 回显模板的邮件内容到富文本编辑控件中
    RichTextEditor emailRichText = this.getView().getControl("emailtemplate");
    // The email body is stored in emailrichtext_tag and pushed into the rich-text control here;
    // beforeDoOperation copies it back on save or submit.
    String emailRichTextString = getModel().getDataEntity().getString("emailrichtext_tag");
    emailRichText.setText(emailRichTextString);
    // 清除脏数据标记，防止打开单据时误弹出保存提示
    getModel().setDataChanged(false);
    // 清除动态渠道字段的 BizChanged 标记
    changedDynamicFields.clear();
    // setContentConf wrote the letter fields during binding; their BizChanged marks are wiped so a
    // freshly opened form reports no content edits.
    clearDynamicFieldBizChanges();
    // 缓存邮件正文初始内容，供 beforeClosed 精确判定富文本是否被修改
    String initEmailContent = emailRichText.getText();
    // The baseline is read back from the control rather than from emailrichtext_tag, so the close
    // check compares two texts of the same origin; null is stored as an empty string.
    getPageCache().put(CACHE_INITIAL_EMAIL_RICHTEXT, initEmailContent != null ? initEmailContent : "");
    MsgTemplateFormService.setSlidePreviewForm(getView());
    setMsgChannel(getView());
    // 更新动态渠道字段的标签
    MsgTemplateFormService.updateDynamicChannelVariablesLabel(getView(), useSceneDyn);
    // 记录 sendchannel 初始值，供超出上限时回退
    String initVal = getModel().getDataEntity().getString("sendchannel");
    // Baseline for the overflow rollback in propertyChanged; null is cached as "", which that code
    // treats as nothing to restore.
    getPageCache().put(CACHE_PREVIOUS_SENDCHANNEL, initVal != null ? initVal : "");
  }

  /**
   * * 查询内置渠道和动态渠道发送渠道下拉值
   * */
  public static void setMsgChannel(IFormView view) {
    // The enabled map is keyed by channel number and here only decides which of the three fixed
    // options are offered.
    Map<String, DynamicObject> enabledChannels = TEMP_MANAGE_QUERY_SERVICE.queryAllEnabledMsgChannel();
    buildAndSetChannelCombo(enabledChannels, view);
  }

  /** 构建发送渠道下拉框（固定渠道 + 全部可用动态渠道） */
  public static void buildAndSetChannelCombo(Map<String, DynamicObject> enabledChannels, IFormView view) {
    // Fixed options come in email, SMS, system order with values 0, 1 and 2, each only if its
    // channel number is enabled; every channel from queryMsgChannel follows with its number as the
    // option value, with no enabled check here.
    List<ComboItem> comboItems = new ArrayList<>(16);
    // 固定渠道：仅添加已启用的
    if (enabledChannels.containsKey("email")) {
      comboItems.add(new ComboItem(new LocaleString("邮件"), "0"));
    }

    if (enabledChannels.containsKey("sms")) {
      comboItems.add(new ComboItem(new LocaleString("短信"), "1"));
    }

    if (enabledChannels.containsKey("sysnotice")) {
      comboItems.add(new ComboItem(new LocaleString("系统消息"), "2"));
    }

    // 动态渠道：全部添加
    DynamicObject[] dynamicChannels = TEMP_MANAGE_QUERY_SERVICE.queryMsgChannel();
    if (dynamicChannels != null) {
      for (DynamicObject channel : dynamicChannels) {
        String number = channel.getString("number");
        String name = channel.getString("name");
        comboItems.add(new ComboItem(new LocaleString(name), number));
      }
    }
    // The sendchannel control is cast to ComboEdit, so that field must be a combo-type control on
    // the form.
    ComboEdit sendChannelCombo = (ComboEdit) view.getControl("sendchannel");
    sendChannelCombo.setComboItems(comboItems);
  }

  /** 过滤 sendchannel 值中指向已禁用渠道的条目 */
  public void applyChannelFilter(Map<String, DynamicObject> enabledChannels, String valueStr) {
    // One trailing comma is stripped before splitting; e.g. "0,1,abc," with sms and abc enabled
    // but email not keeps [1, abc], which is fewer than three entries, so sendchannel becomes
    // "1,abc,".
    String cleanStr = valueStr.endsWith(",") ? valueStr.substring(0, valueStr.length() - 1) : valueStr;
    String[] strArray = cleanStr.split(",");
    List<String> validChannels = new ArrayList<>();
    for (String channel : strArray) {
      // Blank entries are skipped but still counted in strArray.length, so "0,,1," with both
      // enabled is rewritten to "0,1,".
      if (HRStringUtils.isEmpty(channel)) {
        continue;
      }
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
    if (validChannels.size() != strArray.length) {
      // When nothing survives the value becomes "", not ","; otherwise the trailing comma is kept
      // to match the combo's format.
      String newValue = validChannels.isEmpty() ? "" : String.join(",", validChannels) + (",");
      // Written straight to the entity, so no propertyChanged event fires.
      getModel().getDataEntity().set("sendchannel", newValue);
    }
  }

  /** 过滤 sendchannel 中已被删除或禁用的渠道，防止历史数据显示无效渠道 */
  private void filterDisabledSendChannel() {
    Map<String, DynamicObject> enabledChannels = TEMP_MANAGE_QUERY_SERVICE.queryAllEnabledMsgChannel();
    String valueStr = getModel().getDataEntity().getString("sendchannel");
    // An empty selection needs no filtering.
    if (HRStringUtils.isEmpty(valueStr)) {
      return;
    }
    applyChannelFilter(enabledChannels, valueStr);
  }

  @Override
  public void click(EventObject evt) {
    super.click(evt);
    // Clicks reach here from the two registered controls and from the Vector controls created in
    // onGetControl.
    Control control = (Control)evt.getSource();
    // The usescene id scopes every variable lookup below.
    DynamicObject msgSceneDym = getView().getModel().getDataEntity().getDynamicObject("usescene");
    if ("previewlbl".equals(control.getKey()) || "vectorap".equals(control.getKey())) {
      // 获取缓存对象实例
      IAppCache iAppCache = AppCache.get("cache_soebs_msgtemplate");
      //判断邮件内容是否超过长度
      RichTextEditor emailRichText = this.getView().getControl("emailtemplate");
      // Same 10000-character limit that save enforces; over it, the preview is not opened.
      if (ObjectUtils.isNotEmpty(emailRichText.getText()) && emailRichText.getText().length() > 10000) {
        getView().showErrorNotification(ResManager.loadKDString("邮件模板内容不能超过10000个字符。", "MsgTemplatePlugin_0", "sihc-soebs-formplugin"));
        return;
      }
      // 邮件正文
      String emailTemplate = emailRichText.getText();
      // The current email subject is put into the form's custom parameters, and that whole
      // parameter map is handed to the email parser as its input.
      FormShowParameter formShowParameter = getView().getFormShowParameter();
      formShowParameter.setCustomParam("emailtheme", getModel().getDataEntity().getString("emailtheme"));
      // 获取参数
      Map<String, Object> customParams = formShowParameter.getCustomParams();
      //默认调用邮件解析器
      ITempManageParser emailMessageParser = new EmailMessageImpl();
      // The parser output, not the raw body, is what the preview receives for email.
      String emailContent = emailMessageParser.parseMessage(emailTemplate, customParams, null, null);
      // 塞入缓存（内容，类型，页码）
      iAppCache.put("emailtemplate", emailContent);
      // SMS and system bodies and the raw sendchannel string go to the app cache unparsed under
      // fixed keys read by the preview form.
      iAppCache.put("smstemplate", getModel().getDataEntity().getString("smstemplate"));
      iAppCache.put("systemplate", getModel().getDataEntity().getString("systemplate"));
      iAppCache.put("msgtemplate", getModel().getDataEntity().getString("sendchannel"));

      Tab tabAp = this.getView().getControl("tabap");
      String currentTab = tabAp.getCurrentTab();
      // The key of the tab currently open is stored under pagenumber.
      iAppCache.put("pagenumber", currentTab);
      MsgTemplateFormService.showSlidePreviewForm(this.getView());
    }else if (control.getKey().startsWith("labelemail_")) {
      // For a key like labelemail_<field>, the second segment is the variable field looked up for
      // the scene; only the first result's name is used.
      String[] splitString = control.getKey().split("_");
      DynamicObject[] dynamicObjects =
          TEMP_MANAGE_QUERY_SERVICE.queryVariablesNameByField(splitString[1], msgSceneDym.getLong("id"));
      // focusInfo is the last event name stored by customEvent; if it names neither email field,
      // the click inserts nothing.
      String focusInfo = this.getPageCache().get("focusInfo");
      // The subject gets the variable appended as plain text, while the body gets it inserted
      // through the rich-text editor.
      if (HRStringUtils.equals(focusInfo, "emailThemeFocus")) {
        setMultiTextClickLabel(dynamicObjects[0].getString("name"), "emailtheme");
      }else if (HRStringUtils.equals(focusInfo, "emailtemplateFocus")) {
        setRichTextClickLabel(dynamicObjects[0].getString("name"));
      }
    }else if (control.getKey().startsWith("labelsms_")) {
      // Same pattern as email, choosing between the SMS title and the SMS body by the stored focus
      // name.
      String[] splitString = control.getKey().split("_");
      DynamicObject[] dynamicObjects =
          TEMP_MANAGE_QUERY_SERVICE.queryVariablesNameByField(splitString[1], msgSceneDym.getLong("id"));
      String focusInfo = this.getPageCache().get("focusInfo");
      if (HRStringUtils.equals(focusInfo, "themesmsFocus")) {
        setMultiTextClickLabel(dynamicObjects[0].getString("name"), "themesms");
      }else if (HRStringUtils.equals(focusInfo, "smstemplateFocus")) {
        setMultiTextClickLabel(dynamicObjects[0].getString("name"), "smstemplate");
      }
    }else if (control.getKey().startsWith("labelsys_")) {
      // Same pattern for the system-message title and body.
      String[] splitString = control.getKey().split("_");
      DynamicObject[] dynamicObjects =
          TEMP_MANAGE_QUERY_SERVICE.queryVariablesNameByField(splitString[1], msgSceneDym.getLong("id"));
      String focusInfo = this.getPageCache().get("focusInfo");
      if (HRStringUtils.equals(focusInfo, "themesysFocus")) {
        setMultiTextClickLabel(dynamicObjects[0].getString("name"), "themesys");
      }else if (HRStringUtils.equals(focusInfo, "systemplateFocus")) {
        setMultiTextClickLabel(dynamicObjects[0].getString("name"), "systemplate");
      }
    } else {
      // 处理动态渠道变量点击：labela_code / labelb_code 等
      String key = control.getKey();
      // Dynamic labels look like label<letter>_<code>; e.g. labelb_code gives letter b, target
      // fields btemplate or btheme, and focus names btemplateFocus or bthemeFocus.
      if (key.startsWith("label") && key.length() > "label".length()) {
        String afterLabel = key.substring("label".length());
        // Only a single lowercase letter followed by an underscore qualifies; other label keys
        // fall through without effect.
        if (afterLabel.length() >= 2 && Character.isLowerCase(afterLabel.charAt(0)) && afterLabel.charAt(1) == '_') {
          char letter = afterLabel.charAt(0);
          String templateKey = letter + "template";
          String tempKey = letter + "theme";
          String[] splitString = key.split("_");
          DynamicObject[] dynamicObjects =
              TEMP_MANAGE_QUERY_SERVICE.queryVariablesNameByField(splitString[1], msgSceneDym.getLong("id"));
          String focusInfo = this.getPageCache().get("focusInfo");
          if (HRStringUtils.equals(focusInfo, templateKey + "Focus")) {
            setMultiTextClickLabel(dynamicObjects[0].getString("name"), templateKey);
          }else if (HRStringUtils.equals(focusInfo, tempKey + "Focus")) {
            setMultiTextClickLabel(dynamicObjects[0].getString("name"), tempKey);
          }
        }
      }
    }
  }

  @Override
  public void onGetControl(OnGetControlArgs args) {
    String key = args.getKey();
    // Every key starting with "label" is served as a new Vector with this plugin as its click
    // listener, which is how the variable labels, not named in registerListener, reach click().
    if (key.startsWith("label")) {
      // 创建Vector
      Vector vector = new Vector();
      vector.setKey(key);
      vector.setView(getView());
      vector.addClickListener(this);
      // 设置Control参数
      args.setControl(vector);
    }
  }

  /**
   * 属性值改变事件：处理适用场景、发送渠道及各渠道内容字段的变更。
   */
  @Override
  public void propertyChanged(PropertyChangedArgs args) {
    String propertyName = args.getProperty().getName();
    // A new scene has a different variable set, so bodies written for the old one are cleared: SMS
    // and system bodies, the email rich text and each letter page's template; subjects and titles
    // are kept.
    if ("usescene".equals(propertyName)) {
      getModel().setValue("smstemplate", null);
      getModel().setValue("systemplate", null);
      RichTextEditor emailRichText = this.getView().getControl("emailtemplate");
      emailRichText.setText(null);
      IFormView view = getView();
      DynamicObject useSceneDyn = getModel().getDataEntity().getDynamicObject("usescene");
      MsgTemplateFormService.updateMsgTempVariablesLabel(view, useSceneDyn);
      // 动态渠道字段标签联动
      MsgTemplateFormService.updateDynamicChannelVariablesLabel(view, useSceneDyn);
      // 清空动态渠道字段值
      List<Character> dynLetters = getDynamicChannelLetters();
      // Letters are rebuilt as 'a' + i, which matches getDynamicChannelLetters because its letters
      // always run contiguously from 'a'; each setValue raises propertyChanged again, which copies
      // the cleared body into dyentity and tracks it as a change.
      for (int i = 0; i < dynLetters.size(); i++) {
        getModel().setValue((char)('a' + i) + "template", null);
      }
    }else if ("sendchannel".equals(propertyName)) {
      // 渠道变动会重建分录行，此前累积的 changedFields 已无意义（旧字段键将全部消失）
      changedDynamicFields.clear();
      // The raw value is read from the entity, so null becomes "".
      Object valueObj = getModel().getDataEntity().get("sendchannel");
      String newValue = valueObj != null ? valueObj.toString() : "";
      // 超出上限回退或截断后再次触发：不再重复校验，直接按当前值重建内容区
      if (isLimitingDynamicChannel) {
        // This branch runs when the value was just written by the rollback below or by
        // applyDynamicChannelLimit; the flag is reset first so the next user change is checked
        // again.
        isLimitingDynamicChannel = false;
        setContentConf();
        // 内容区由程序重建 → 清除BizChanged，并标记脏数据
        clearDynamicFieldBizChanges();
        // The selection itself did change, so the form stays dirty even though content BizChanged
        // marks were cleared.
        getModel().setDataChanged(true);
        getPageCache().put(CACHE_PREVIOUS_SENDCHANNEL, newValue);
      } else {
        // 超出上限时回退到 pageCache 中记录的上一次值
        if (countFromValue(newValue) > MAX_SEND_CHANNEL_COUNT) {
          // The limit counts all entries, fixed and dynamic; e.g. "0,1,2,d1,d2,d3,d4,d5," counts
          // 8, above 7, so the cached previous value is restored.
          String prevVal = getPageCache().get(CACHE_PREVIOUS_SENDCHANNEL);
          LOG.info("sendchannel overflow! newValue=["
              + newValue + "], count=" + countFromValue(newValue) + ", prevCache=[" + prevVal + "]");
          if (!HRStringUtils.isEmpty(prevVal)) {
            // Set before setValue so that the event raised by the restored value takes the branch
            // above and rebuilds the tabs.
            isLimitingDynamicChannel = true;
            // 回退值会再次触发本事件，由上方分支重建内容区
            getModel().setValue("sendchannel", prevVal);
          }
          // pageCache 为空也无妨：渠道数据尚未修改，标签保持原样即可
          return;
        }
        // 正常流程先记录当前值
        getPageCache().put(CACHE_PREVIOUS_SENDCHANNEL, newValue);
        // 检查非邮件动态渠道数量，超出页签数时截断
        boolean truncated = limitDynamicChannelCount();
        // 截断时由再次触发的事件重建内容区
        if (!truncated) {
          // 正常路径：先设置分录值，再标记脏数据，避免 setContentConf 中的 sendchenum 变化被记录为变更
          setContentConf();
          // 清除 setContentConf 中动态渠道字段的 BizChanged 标记（sendchenum 变化为正常操作，非用户手动修改）
          clearDynamicFieldBizChanges();
          // Marked dirty after setContentConf so the channel change counts as unsaved, while the
          // field writes inside it stay unflagged.
          getModel().setDataChanged(true);
        }
      }
    }
    // 保存动态渠道字段内容到动态渠道分录
    saveDynamicChannelContent(propertyName);
    // 跟踪动态渠道字段修改
    trackDynamicFieldChange(propertyName);
    // 邮件主题变动时进行HTML转义
    emailThemeChange(propertyName);
  }

  /** 获取所有动态渠道字段的字母列表（a-z，按页签控件 page+字母 是否存在依次判断） */
  private List<Character> getDynamicChannelLetters() {
    // Probing stops at the first missing page, so the letters are always a run starting at 'a';
    // e.g. pagea through pagef present and pageg absent gives six letters, and their count is the
    // dynamic-page limit.
    List<Character> letters = new ArrayList<>();
    for (char c = 'a'; c <= 'z'; c++) {
      if (getView().getControl("page" + c) != null) {
        letters.add(c);
      } else {
        break;
      }
    }
    return letters;
  }

  @Override
  public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    super.beforeDoOperation(args);
    // 准备参数
    FormOperate operate = (FormOperate)args.getSource();
    // Only save and submit are handled; other operations pass through untouched.
    String key = operate.getOperateKey();
    //邮件模板
    if (key.equalsIgnoreCase("save") || key.equalsIgnoreCase("submit")) {
      // 邮件内容不为空时回写到 emailrichtext_tag

      RichTextEditor emailRichText = this.getView().getControl("emailtemplate");
      // Only a non-empty body is copied into emailrichtext_tag, and the copy happens before the
      // length check.
      if (emailRichText != null && HRStringUtils.isNotEmpty(emailRichText.getText())) {
        getModel().getDataEntity().set("emailrichtext_tag", emailRichText.getText());
        //判断邮件内容是否超过长度
        if (emailRichText.getText().length() > 10000) {
          getView().showErrorNotification(ResManager.loadKDString("邮件模板内容不能超过10000个字符。", "MsgTemplatePlugin_0", "sihc-soebs-formplugin"));
          // Over 10000 characters cancels the operation with an error notice.
          args.setCancel(true);
          return;
        }
      }

      //对邮件主题进行HTMLEncode
      Object emailThemeObj = getModel().getValue("emailtheme");
      // The subject is HTML-encoded on the entity just before saving; null is encoded as "". Set
      // on the entity, so no change event fires.
      getModel().getDataEntity().set("emailtheme", MsgTemplateFormService.encodeEmailTheme(emailThemeObj != null ? emailThemeObj.toString() : ""));
      //拆分发送渠道
      String msgChannelList = getView().getModel().getDataEntity().getString("sendchannel");
      // split drops the trailing empty string, so "0,abc," gives [0, abc].
      String[] msgChannels = msgChannelList.split(",");
      Map<String, DynamicObject> enabledChannels = TEMP_MANAGE_QUERY_SERVICE.queryAllEnabledMsgChannel();
      // 查询动态渠道列表，用于校验动态渠道字段必填
      DynamicObject[] dynChannels = TEMP_MANAGE_QUERY_SERVICE.queryMsgChannel();
      // validateRequiredFields cancels the operation itself; true means it stopped at a missing
      // field.
      if (validateRequiredFields(dynChannels, msgChannels, enabledChannels, args)) {
        return;
      }
    }
  }

  /**
   * 保存后：清除脏数据标记 + 重置动态渠道+邮件正文内容快照
   */
  @Override
  public void afterDoOperation(AfterDoOperationEventArgs args) {
    super.afterDoOperation(args);
    String operateKey = args.getOperateKey();
    // Baselines are reset only after a successful save or submit, so a failed save keeps the
    // earlier snapshot and its prompts.
    if (("save".equalsIgnoreCase(operateKey) || "submit".equalsIgnoreCase(operateKey))
        && args.getOperationResult().isSuccess()) {
      getModel().setDataChanged(false);
      // 保存后重置快照：将动态渠道字段和邮件正文内容更新为当前值，下次修改时能正确检测出变更字段
      changedDynamicFields.clear();
      // The saved state becomes the new reference point for content edits.
      clearDynamicFieldBizChanges();
      RichTextEditor emailRichText = getView().getControl("emailtemplate");
      if (emailRichText != null) {
        String currentContent = emailRichText.getText();
        // The saved body becomes the new baseline for the close check.
        getPageCache().put(CACHE_INITIAL_EMAIL_RICHTEXT, currentContent != null ? currentContent : "");
      }
      String currentSendChannel = getModel().getDataEntity().getString("sendchannel");
      // The saved selection becomes the overflow rollback target.
      getPageCache().put(CACHE_PREVIOUS_SENDCHANNEL, currentSendChannel != null ? currentSendChannel : "");
    }
  }

  /**
   * 校验发送渠道对应的必填字段（邮件/短信/系统消息的主题和正文，以及动态渠道的标题和正文）
   */
  public boolean validateRequiredFields(DynamicObject[] dynChannels, String[] msgChannels,
      Map<String, DynamicObject> enabledChannels, BeforeDoOperationEventArgs args) {
    // Number-to-category and number-to-name maps; with a null channel list both stay empty, so no
    // dynamic channel counts as email.
    Map<String, String> dynNumCategoryMap = new HashMap<>();
    Map<String, String> dynNumNameMap = new HashMap<>();
    if (dynChannels != null) {
      for (DynamicObject ch : dynChannels) {
        dynNumCategoryMap.put(ch.getString("number"), ch.getString("category"));
        dynNumNameMap.put(ch.getString("number"), ch.getString("name"));
      }
    }
    boolean hasEmailChannel = false;
    boolean hasSmsChannel = false;
    boolean hasSysChannel = false;
    List<Character> dynLetters = getDynamicChannelLetters();
    // Blank entries and disabled channels are skipped; e.g. "0" while the email channel is
    // disabled sets no email requirement.
    for (String msgChannel : msgChannels) {
      if (HRStringUtils.isEmpty(msgChannel)) {
        continue;
      }
      // 固定渠道先映射为渠道编码再校验是否启用，动态渠道number直接校验，跳过已禁用渠道
      String msgChannelNum = FIXED_CHANNEL_MAP.get(msgChannel);
      // Fixed codes are mapped to their channel number before the enabled check; dynamic entries
      // are checked by their own number.
      boolean isChannelEnabled = (msgChannelNum != null)
          ? enabledChannels.containsKey(msgChannelNum)
          : enabledChannels.containsKey(msgChannel);
      if (!isChannelEnabled) {
        continue;
      }
      // 已启用的渠道：按类型标记
      if ("0".equals(msgChannel)) {
        // An email-category dynamic channel also sets hasEmailChannel, since it shares the email
        // tab and its subject and body.
        hasEmailChannel = true;
      } else if ("1".equals(msgChannel)) {
        hasSmsChannel = true;
      } else if ("2".equals(msgChannel)) {
        hasSysChannel = true;
      } else if (CATEGORY_EMAIL.equals(dynNumCategoryMap.get(msgChannel))) {
        // 邮件类动态渠道与固定邮件渠道共用邮件页签，按邮件渠道校验
        hasEmailChannel = true;
      }
    }
    // Checks run in a fixed order and stop at the first gap: email subject, SMS title, system
    // title, each letter page title, then email body, SMS body, system body, each letter page
    // body; one tip is shown per attempt.
    if (hasEmailChannel) {
      String emailTheme = getModel().getDataEntity().getString("emailtheme");
      if (HRStringUtils.isEmpty(emailTheme)) {
        getView().showTipNotification(
            ResManager.loadKDString("请按要求填写“邮件主题”", "MsgTemplatePlugin_3", "sihc-soebs-formplugin"));
        args.setCancel(true);
        return true;
      }
    }
    if (hasSmsChannel) {
      String smsTheme = getModel().getDataEntity().getString("themesms");
      if (HRStringUtils.isEmpty(smsTheme)) {
        getView().showTipNotification(
            ResManager.loadKDString("请按要求填写短信“标题”", "MsgTemplatePlugin_4", "sihc-soebs-formplugin"));
        args.setCancel(true);
        return true;
      }
    }
    if (hasSysChannel) {
      String sysTheme = getModel().getDataEntity().getString("themesys");
      if (HRStringUtils.isEmpty(sysTheme)) {
        getView().showTipNotification(
            ResManager.loadKDString("请按要求填写系统消息“标题”", "MsgTemplatePlugin_5", "sihc-soebs-formplugin"));
        args.setCancel(true);
        return true;
      }
    }
    // 动态渠道标题必填校验（非邮件类动态渠道）
    for (Character dynLetter : dynLetters) {
      char letter = dynLetter;
      // Letter pages are checked by the channel number recorded on the page, not by the
      // sendchannel entries; a blank number marks an unused page.
      String channelNum = getModel().getDataEntity().getString(letter + "sendchenum");
      if (HRStringUtils.isEmpty(channelNum) || CATEGORY_EMAIL.equals(dynNumCategoryMap.get(channelNum))) {
        continue;
      }
      String theme = getModel().getDataEntity().getString(letter + "theme");
      if (HRStringUtils.isEmpty(theme)) {
        // The channel name is shown when known, otherwise the number itself.
        String channelName = dynNumNameMap.getOrDefault(channelNum, channelNum);
        getView().showTipNotification(String.format(
            ResManager.loadKDString("请按要求填写%s"
                + "“标题”", "MsgTemplatePlugin_6", "sihc-soebs-formplugin"), channelName));
        args.setCancel(true);
        return true;
      }
    }
    if (hasEmailChannel) {
      RichTextEditor email = this.getView().getControl("emailtemplate");
      // The email body is read from the rich-text control; a missing control counts as empty.
      if (email == null || HRStringUtils.isEmpty(email.getText())) {
        getView().showTipNotification(
            ResManager.loadKDString("请按要求填写邮件“正文”", "MsgTemplatePlugin_7", "sihc-soebs-formplugin"));
        args.setCancel(true);
        return true;
      }
    }
    if (hasSmsChannel) {
      String sms = this.getView().getModel().getDataEntity().getString("smstemplate");
      if (StringUtils.isEmpty(sms)) {
        getView().showTipNotification(
            ResManager.loadKDString("请按要求填写短信“正文”", "MsgTemplatePlugin_8", "sihc-soebs-formplugin"));
        args.setCancel(true);
        return true;
      }
    }
    if (hasSysChannel) {
      String sys = this.getView().getModel().getDataEntity().getString("systemplate");
      if (StringUtils.isEmpty(sys)) {
        getView().showTipNotification(
            ResManager.loadKDString("请按要求填写系统消息“正文”", "MsgTemplatePlugin_9", "sihc-soebs-formplugin"));
        args.setCancel(true);
        return true;
      }
    }
    // 动态渠道正文必填校验（非邮件类动态渠道）
    for (Character dynLetter : dynLetters) {
      char letter = dynLetter;
      String channelNum = getModel().getDataEntity().getString(letter + "sendchenum");
      if (HRStringUtils.isEmpty(channelNum) || CATEGORY_EMAIL.equals(dynNumCategoryMap.get(channelNum))) {
        continue;
      }
      String dynTemplate = getModel().getDataEntity().getString(letter + "template");
      if (HRStringUtils.isEmpty(dynTemplate)) {
        String channelName = dynNumNameMap.getOrDefault(channelNum, channelNum);
        getView().showTipNotification(String.format(
            ResManager.loadKDString("请按要求填写%s"
                + "“正文”", "MsgTemplatePlugin_10", "sihc-soebs-formplugin"), channelName));
        args.setCancel(true);
        return true;
      }
    }
    // All required fields are filled, so the operation continues.
    return false;
  }

  /**
   * 根据发送渠道多选值（末尾带逗号）确定显示的页签：
   * 固定渠道显示邮件/短信/系统消息页签；
   * 非邮件类动态渠道依次复用 pagea、pageb… 页签，并以渠道名称作为页签标题
   */
  private void setContentConf() {
    // While true, saveDynamicChannelContent and trackDynamicFieldChange ignore change events; the
    // finally block resets it even if rendering throws.
    isSettingContentConf = true;
    try {
    Object value = getView().getModel().getDataEntity().get("sendchannel");
    // An empty value or a lone comma counts as no selection.
    String valueStr = value != null ? value.toString() : "";
    // 发送渠道为空时隐藏所有页签并清空动态渠道字段
    if (HRStringUtils.isEmpty(valueStr) || (",").equals(valueStr)) {
      // With no channel selected, every tab is hidden.
      getView().setVisible(Boolean.FALSE, new String[] { "ematabpage", "smstabpage", "systabpage"});
      // 隐藏所有动态渠道页签
      List<Character> dynLetters = getDynamicChannelLetters();
      for (Character dynLetter : dynLetters) {
        char c = dynLetter;
        getView().setVisible(false, new String[] {"page" + c});
        // 发送渠道清空时同步清空动态渠道字段
        getModel().getDataEntity().set(c + "sendchenum", "");
        // Only the letter fields are blanked; dyentity rows are left as they are, so saved content
        // reappears when the channel is chosen again.
        getModel().getDataEntity().set(c + "template", "");
        getModel().getDataEntity().set(c + "theme", "");
      }
      // 邮件主题：渠道为空时取消必填
      FieldEdit emailThemeControl = getView().getControl("emailtheme");
      // The three fixed subject or title controls are taken to exist and are cast directly to
      // FieldEdit.
      emailThemeControl.setMustInput(false);
      // 短信标题：渠道为空时取消必填
      FieldEdit smsThemeControl = getView().getControl("themesms");
      smsThemeControl.setMustInput(false);
      // 系统消息标题：渠道为空时取消必填
      FieldEdit sysThemeControl = getView().getControl("themesys");
      sysThemeControl.setMustInput(false);
      // 动态渠道标题：渠道为空时取消必填
      for (Character dynLetter : dynLetters) {
        char c = dynLetter;
        FieldEdit dynThemeCtrl = getView().getControl(c + "theme");
        if (dynThemeCtrl != null) {
          dynThemeCtrl.setMustInput(false);
        }
      }
    } else {
      // 去掉末尾逗号后拆分发送渠道并排序
      String[] strArray = valueStr.substring(0, valueStr.length() - 1).split(",");
      List<String> sList = Arrays.asList(strArray);
      // The trailing comma was cut off before splitting; e.g. "2,0,xyz," gives [2, 0, xyz], sorted
      // to [0, 2, xyz] if xyz is a queried channel.
      sList = sortSendChannelList(sList);
      // 渲染内容页签
      renderContentTabs(sList);
    }
    } finally {
      isSettingContentConf = false;
    }
  }

  /** 隐藏所有页签后按选中的渠道渲染页签 */
  private void renderContentTabs(List<String> sList) {
    // Every tab is hidden first, so a channel removed from the selection loses its tab.
    getView().setVisible(Boolean.FALSE, new String[] { "ematabpage", "smstabpage", "systabpage"});
    List<Character> dynLetters = getDynamicChannelLetters();
    for (Character dynLetter : dynLetters) {
      char c = dynLetter;
      getView().setVisible(false, new String[] {"page" + c});
    }
    // 提取动态渠道编码（除去"0","1","2"以外的值）
    List<String> selectedDynNums = sList.stream()
        .filter(s -> !HRStringUtils.isEmpty(s) && !"0".equals(s) && !"1".equals(s) && !"2".equals(s))
        .collect(Collectors.toList());
    // One channel query serves both the name map and the ordering in renderChannelTabPages.
    DynamicObject[] dynamicChannels = TEMP_MANAGE_QUERY_SERVICE.queryMsgChannel();

    // ========== 核心渲染逻辑：动态渠道Tab页签构建 ==========
    /* 获取动态渠道名称 渠道分类，邮件类型渠道和自定义渠道分别处理 */
    renderChannelTabPages(sList, selectedDynNums, dynamicChannels, dynLetters);
  }

  /** 构建/清理各渠道Tab页签，邮件与其他动态渠道分别配置 */
  private void renderChannelTabPages(List<String> sList, List<String> selectedDynNums,
      DynamicObject[] dynamicChannels, List<Character> dynLetters) {
    // Number-to-name and number-to-category maps for the selected channels; numbers missing from
    // the query get a null category and count as non-email.
    Map<String, String> channelNumberNameMap = new HashMap<>();
    Map<String, String> channelNumberCategoryMap = new HashMap<>();
    if (dynamicChannels != null) {
      for (DynamicObject channel : dynamicChannels) {
        String num = channel.getString("number");
        channelNumberNameMap.put(num, channel.getString("name"));
        channelNumberCategoryMap.put(num, channel.getString("category"));
      }
    }
    // 按渠道分类分离动态渠道：邮件统一处理，其他依次分配到动态页签
    List<String> emailTypeDynNums = new ArrayList<>();
    List<String> otherDynNums = new ArrayList<>();
    for (String dynNum : selectedDynNums) {
      /* 根据渠道编码获得渠道分类Category */
      String category = channelNumberCategoryMap.get(dynNum);
      if (CATEGORY_EMAIL.equals(category)) {
        // 邮件类动态渠道统一归入邮件页签
        emailTypeDynNums.add(dynNum);
      } else {
        otherDynNums.add(dynNum);
      }
    }
    // 处理邮箱页签：固定邮件或动态邮件任一选中即显示
    FieldEdit control = getView().getControl("emailtheme");
    // The email tab shows for the fixed email code or any email-category dynamic channel; both
    // branches leave the subject optional on the control, and required checks happen only in
    // validateRequiredFields.
    boolean showEmailTab = sList.contains("0") || !emailTypeDynNums.isEmpty();
    if (showEmailTab) {
      getView().setVisible(Boolean.TRUE, new String[] { "ematabpage"});
      control.setMustInput(false);
    } else {
      control.setMustInput(false);
    }
    // 处理短信页签
    FieldEdit smsThemeControl = getView().getControl("themesms");
    // The SMS tab follows code "1", with its title left optional on the control.
    if (sList.contains("1")) {
      getView().setVisible(Boolean.TRUE, new String[] { "smstabpage"});
      smsThemeControl.setMustInput(false);
    } else {
      smsThemeControl.setMustInput(false);
    }
    // 处理系统消息页签
    FieldEdit sysThemeControl = getView().getControl("themesys");
    // The system-message tab follows code "2", handled the same way.
    if (sList.contains("2")) {
      getView().setVisible(Boolean.TRUE, new String[] { "systabpage"});
      sysThemeControl.setMustInput(false);
    } else {
      sysThemeControl.setMustInput(false);
    }
    // 非邮件动态渠道按渠道查询结果的顺序排列
    List<String> dynList = new ArrayList<>();
    // Non-email dynamic channels are ordered by the query result, not by selection order, so
    // letter assignment stays stable.
    if (dynamicChannels != null) {
      for (DynamicObject channel : dynamicChannels) {
        String num = channel.getString("number");
        if (otherDynNums.contains(num)) {
          dynList.add(num);
        }
      }
    }

    if (dynList.isEmpty()) {
      // 无非邮件动态渠道：清空所有动态渠道字段
      for (Character dynLetter : dynLetters) {
        // With no non-email dynamic channel, every letter page is blanked and refreshed on the
        // client.
        char c = dynLetter;
        getModel().getDataEntity().set(c +"sendchenum", "");
        getModel().getDataEntity().set(c +"template", "");
        getModel().getDataEntity().set(c +"theme", "");
        getView().updateView(c +"theme");
        getView().updateView(c +"template");
        // 清除标题必填
        FieldEdit dynThemeCtrl = getView().getControl(c + "theme");
        if (dynThemeCtrl != null) {
          dynThemeCtrl.setMustInput(false);
        }
      }
      return;
    }

    // 从动态渠道分录读取已保存的主题与模板
    Map<String, String> savedThemeMap = new HashMap<>();
    Map<String, String> savedTemplateMap = new HashMap<>();
    // Saved content comes from dyentity, keyed by dysendnum; rows with a blank number are ignored
    // and a repeated number keeps the last row.
    DynamicObjectCollection dyRows = getModel().getDataEntity(true).getDynamicObjectCollection("dyentity");
    for (DynamicObject row : dyRows) {
      String num = row.getString("dysendnum");
      if (!HRStringUtils.isEmpty(num)) {
        savedThemeMap.put(num, row.getString("dytheme"));
        savedTemplateMap.put(num, row.getString("dytemplate"));
      }
    }
    // 配置动态渠道：按 dynList 顺序分配字母，将分录数据回填到各字母控件
    for (int i = 0; i < dynList.size() && i < dynLetters.size(); i++) {
      // Letters follow position: e.g. dynList [wx, dd] puts wx on pagea and dd on pageb from their
      // saved rows, a channel with no row gets null title and body, and channels beyond the letter
      // count get no page.
      char letter = (char)('a' + i);
      String channelNumber = dynList.get(i);
      String tabKey = "page" + letter;
      String channelName = channelNumberNameMap.get(channelNumber);
      // 从分录读取主题和正文写入字母控件
      getModel().getDataEntity().set(letter + "template", savedTemplateMap.get(channelNumber));
      // Written on the entity directly, so no change event copies these values back into dyentity.
      getModel().getDataEntity().set(letter + "theme", savedThemeMap.get(channelNumber));
      // 记录字母控件对应的渠道编码
      getModel().getDataEntity().set(letter + "sendchenum", channelNumber);
      // updateView pushes the values to the client, since direct entity writes do not refresh the
      // controls.
      getView().updateView(letter + "theme");
      getView().updateView(letter + "template");
      // The page gets a title and is shown only when the channel has a name; an unnamed channel
      // still has its fields filled but stays hidden.
      if (channelName != null) {
        TabPage tabPage = getView().getControl(tabKey);
        if (tabPage != null) {
          tabPage.setText(new LocaleString(channelName + ResManager.loadKDString("模板配置",
              "MsgTemplatePlugin_11", "sihc-soebs-formplugin")));
        }
        getView().setVisible(true, new String[] {tabKey});
        // 标题取消必填
        FieldEdit dynThemeCtrl = getView().getControl(letter + "theme");
        if (dynThemeCtrl != null) {
          dynThemeCtrl.setMustInput(false);
        }
      }
    }
    // 清空未使用的字母控件（超过当前动态渠道数量的部分）
    for (int i = dynList.size(); i < dynLetters.size(); i++) {
      // Letters past the channel count are blanked; e.g. two channels with five letters clears
      // pages c, d and e.
      char letter = (char)('a' + i);
      getModel().getDataEntity().set(letter + "template", "");
      getModel().getDataEntity().set(letter + "theme", "");
      getModel().getDataEntity().set(letter + "sendchenum", "");
      getView().updateView(letter + "theme");
      getView().updateView(letter + "template");
      FieldEdit dynThemeCtrl = getView().getControl(letter + "theme");
      if (dynThemeCtrl != null) {
        dynThemeCtrl.setMustInput(false);
      }
    }
  }

  /** 清除动态渠道字段及固定渠道内容字段的BizChanged标记 */
  private void clearDynamicFieldBizChanges() {
    List<String> fieldNames = new ArrayList<>(16);
    // The list holds three fields per letter plus the seven fixed content fields, with an initial
    // capacity of 16.
    List<Character> dynLetters = getDynamicChannelLetters();
    for (Character dynLetter : dynLetters) {
      char letter = dynLetter;
      fieldNames.add(letter + "template");
      fieldNames.add(letter + "theme");
      fieldNames.add(letter + "sendchenum");
    }
    fieldNames.add("emailtheme");
    fieldNames.add("emailtemplate");
    fieldNames.add("emailrichtext");
    fieldNames.add("themesms");
    fieldNames.add("smstemplate");
    fieldNames.add("themesys");
    fieldNames.add("systemplate");
    // The BizChanged marks of these fields are set to false in one call, after which only
    // changedDynamicFields and the email body snapshot can show their edits.
    FormBizChangeUtils.setBizChanged(getModel().getDataEntity(), false, fieldNames.toArray(new String[0]));
  }

  /** 从逗号分隔的字符串中统计非空条目数 */
  private int countFromValue(String valueStr) {
    // Empty or null input counts as zero entries.
    if (HRStringUtils.isEmpty(valueStr)) {
      return 0;
    }
    String cleanStr = valueStr.endsWith(",") ? valueStr.substring(0, valueStr.length() - 1) : valueStr;
    int count = 0;
    // Blank entries are not counted; e.g. "0,,d1," splits into [0, "", d1] and counts 2.
    for (String s : cleanStr.split(",")) {
      if (!HRStringUtils.isEmpty(s)) {
        count++;
      }
    }
    return count;
  }

  /** 检查动态渠道数量，超出可用页签数时截断 sendchannel 值，返回是否截断过 */
  private boolean limitDynamicChannelCount() {
    // Reads the value already accepted by propertyChanged, so the 7-entry total was checked before
    // this per-page limit.
    String valueStr = getModel().getDataEntity().getString("sendchannel");
    if (HRStringUtils.isEmpty(valueStr)) {
      return false;
    }
    String cleanStr = valueStr.endsWith(",") ? valueStr.substring(0, valueStr.length() - 1) : valueStr;
    String[] strArray = cleanStr.split(",");
    DynamicObject[] allDynamicChannels = TEMP_MANAGE_QUERY_SERVICE.queryMsgChannel();
    return applyDynamicChannelLimit(strArray, allDynamicChannels);
  }

  /** 根据动态渠道数量上限截断 sendchannel 值 */
  public boolean applyDynamicChannelLimit(String[] strArray, DynamicObject[] allDynamicChannels) {
    Map<String, String> dynNumCategoryMap = new HashMap<>();
    if (allDynamicChannels != null) {
      for (DynamicObject channel : allDynamicChannels) {
        dynNumCategoryMap.put(channel.getString("number"), channel.getString("category"));
      }
    }

    // 分类：固定渠道(0/1/2)直接保留，动态邮件渠道直接保留，其他动态渠道计入上限
    List<String> fixedChannels = new ArrayList<>();
    List<String> emailTypeChannels = new ArrayList<>();
    List<String> otherDynamicChannels = new ArrayList<>();
    for (String channel : strArray) {
      // Blank entries are dropped here, and so are missing from any rebuilt value.
      if (HRStringUtils.isEmpty(channel)) continue;
      // Fixed codes and email-category channels are always kept; everything else, including
      // numbers unknown to the query, counts against the letter-page limit.
      if (FIXED_CHANNEL_MAP.containsKey(channel)) {
        fixedChannels.add(channel);
      } else if (CATEGORY_EMAIL.equals(dynNumCategoryMap.get(channel))) {
        emailTypeChannels.add(channel);
      } else {
        otherDynamicChannels.add(channel);
      }
    }

    // 仅对非邮件动态渠道判断上限（邮件渠道不占用动态页签）
    int maxDynamicCount = getDynamicChannelLetters().size();
    // The limit is the number of letter pages; e.g. four pages and five non-email dynamic channels
    // triggers truncation.
    if (otherDynamicChannels.size() > maxDynamicCount) {
      // Set before setValue so the event raised by the truncated value takes the rebuild branch in
      // propertyChanged.
      isLimitingDynamicChannel = true;
      // 按allDynamicChannels返回顺序收集非邮件动态渠道，取前 maxDynamicCount 个
      List<String> orderedOtherChannels = new ArrayList<>();
      // Kept channels follow the query order; numbers the query does not return are dropped. E.g.
      // two pages, selection "0,x,y,z," and query order z, y, x gives "0,z,y,".
      if (allDynamicChannels != null) {
        for (DynamicObject channel : allDynamicChannels) {
          String num = channel.getString("number");
          if (otherDynamicChannels.contains(num) && !CATEGORY_EMAIL.equals(channel.getString("category"))) {
            orderedOtherChannels.add(num);
          }
        }
      }
      List<String> keptOtherChannels =
          orderedOtherChannels.subList(0, Math.min(maxDynamicCount, orderedOtherChannels.size()));
      // 重组：固定渠道 + 邮件渠道 + 保留的非邮件动态渠道
      List<String> allChannels = new ArrayList<>(fixedChannels);
      allChannels.addAll(emailTypeChannels);
      allChannels.addAll(keptOtherChannels);
      // The rebuilt value keeps the combo format: fixed codes, then email-category channels, then
      // the kept others, with a trailing comma.
      String newValue = String.join(",", allChannels) + (",");
      getModel().setValue("sendchannel", newValue);
      // 直接给提示
      getView().showTipNotification("动态渠道最多可选" + maxDynamicCount + "个");
      // true tells propertyChanged that tab rebuilding is left to the event raised by the
      // truncated value.
      return true;
    }
    return false;
  }

  /** 将发送渠道按固定顺序0/1/2 + 动态渠道展示 */
  private List<String> sortSendChannelList(List<String> rawList) {
    // 先添加固定渠道（按 0, 1, 2 顺序）
    List<String> orderedList = new ArrayList<>();
    // Fixed codes always come first in 0, 1, 2 order whatever their position in the selection.
    for (String fixed : Arrays.asList("0", "1", "2")) {
      if (rawList.contains(fixed)) {
        orderedList.add(fixed);
      }
    }
    // 再按渠道查询结果的顺序添加动态渠道编码到列表末尾
    DynamicObject[] dynamicChannels = TEMP_MANAGE_QUERY_SERVICE.queryMsgChannel();
    // Dynamic numbers follow the query order; a number the query does not return is left out, and
    // a repeated entry appears once.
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
   * 邮件主题变更时进行HTML转义
   * */
  private void emailThemeChange(String propertyName) {
    // Only the email subject is encoded here; a null value is left alone.
    if ("emailtheme".equals(propertyName) && getModel().getValue("emailtheme") != null) {
      String theme = getModel().getValue("emailtheme").toString();
      String encoded = MsgTemplateFormService.encodeEmailTheme(theme);
      // Writing only when encoding changed the text avoids raising another change event for an
      // unchanged subject.
      if (!encoded.equals(theme)) {
        getModel().setValue("emailtheme", encoded);
      }
    }
  }

  /**
   * 富文本标签点击事件：变量值插入邮件正文
   */
  private void setRichTextClickLabel(String variateName) {
    // 直接构造变量表达式 {name} 插入邮件正文
    String variableValue = "{" + variateName + "}";
    // 使用 IClientViewProxy 调用控件的 insertText 方法插入文本。
    IClientViewProxy proxy = (IClientViewProxy)getView().getService(IClientViewProxy.class);
    // The variable is sent as {name} to the editor's client-side insertText method rather than
    // written to the model, so the body changes only in the control until save copies it back.
    proxy.invokeControlMethod("emailtemplate", "insertText", variableValue);
  }

  /**
   * 多行输入框标签点击事件：变量值插入文本框
   */
  private void setMultiTextClickLabel(String variateName, String multiTextEdit) {
    // Variables are written as {name} and appended to the end of the field's current value,
    // whatever the cursor position. An empty field counts as "".
    String variableValue = "{" + variateName + "}";
    // 获取目前字符串值
    String value = StringUtils.defaultString((String)getModel().getValue(multiTextEdit));
    // 不论文本位置，直接拼装值。
    getModel().setValue(multiTextEdit, (value + (variableValue)));

  }

  /**
   * Stores the client event name as focusInfo; click() compares it with names like emailThemeFocus
   * or <field>Focus to pick the insertion target, so the last focus event decides.
   */
  public void customEvent(CustomEventArgs args) {
    this.getPageCache().put("focusInfo", args.getEventName());
  }

  /** 判断字段是否为固定渠道字段（邮件/短信/系统消息的主题和正文） */
  private boolean isFixedChannelField(String fieldName) {
    // The seven fixed-channel content fields; the close check reports them by channel and the
    // standard-field list leaves them out.
    return "emailtheme".equals(fieldName) || "emailtemplate".equals(fieldName) || "emailrichtext".equals(fieldName)
        || "themesms".equals(fieldName) || "smstemplate".equals(fieldName)
        || "themesys".equals(fieldName) || "systemplate".equals(fieldName);
  }

  /** 判断字段属于哪个渠道 */
  private String getChannelKey(String fieldName) {
    // Fixed fields map to email, sms or sysnotice, matching the first column of the table in
    // getChangedDynamicFieldDisplayNames.
    if ("emailtheme".equals(fieldName) || "emailtemplate".equals(fieldName) || "emailrichtext".equals(fieldName)) {
      return "email";
    }
    if ("themesms".equals(fieldName) || "smstemplate".equals(fieldName)) {
      return "sms";
    }
    if ("themesys".equals(fieldName) || "systemplate".equals(fieldName)) {
      return "sysnotice";
    }
    // Any key of one lowercase letter plus theme or template maps to that letter; e.g. btheme
    // gives "b", name gives null.
    if (fieldName.length() > 1) {
      char letter = fieldName.charAt(0);
      String suffix = fieldName.substring(1);
      if (("theme".equals(suffix) || "template".equals(suffix)) && letter >= 'a' && letter <= 'z') {
        return String.valueOf(letter);
      }
    }
    return null;
  }

  /** 判断变更是标题(theme)还是正文(template) */
  private String getChannelChangeType(String fieldName) {
    // Fixed subject or title fields give theme, and fixed body fields, including both email body
    // keys, give template.
    if ("emailtheme".equals(fieldName) || "themesms".equals(fieldName) || "themesys".equals(fieldName)) {
      return "theme";
    }
    if ("emailtemplate".equals(fieldName) || "emailrichtext".equals(fieldName)
        || "smstemplate".equals(fieldName) || "systemplate".equals(fieldName)) {
      return "template";
    }
    // Otherwise the text after the first character is returned when it is theme or template; e.g.
    // btemplate gives template.
    if (fieldName.length() > 1) {
      String suffix = fieldName.substring(1);
      if ("theme".equals(suffix) || "template".equals(suffix)) {
        return suffix;
      }
    }
    return null;
  }

  /**
   * 跟踪动态渠道字段变更（在 propertyChanged 中调用，setContentConf 期间跳过）
   * 仅跟踪字段是否被修改，保存时统一重置快照，不在 propertyChanged 中修改 pageCache
   */
  private void trackDynamicFieldChange(String propertyName) {
    // Field writes made while setContentConf lays out tabs are not user edits.
    if (isSettingContentConf) {
      return;
    }
    List<Character> dynLetters = getDynamicChannelLetters();
    for (Character dynLetter : dynLetters) {
      char letter = dynLetter;
      // Only <letter>theme and <letter>template of the letter pages present are recorded; the set
      // keeps each key once.
      if (propertyName.equals(letter + "theme") || propertyName.equals(letter + "template")) {
        changedDynamicFields.add(propertyName);
        return;
      }
    }
  }

  /**
   * 保存动态渠道字段内容到动态渠道分录（dyentity）
   * 在 propertyChanged 中，标题或正文变更时调用，直接写入分录行
   */
  private void saveDynamicChannelContent(String propertyName) {
    // Writes made by setContentConf come from dyentity already and must not be written back.
    if (isSettingContentConf) {
      return;
    }
    List<Character> dynLetters = getDynamicChannelLetters();
    for (Character dynLetter : dynLetters) {
      char letter = dynLetter;
      String themeKey = letter + "theme";
      String templateKey = letter + "template";
      if (!themeKey.equals(propertyName) && !templateKey.equals(propertyName)) {
        continue;
      }
      // The channel number on the letter page picks the dyentity row; a blank number means the
      // page is unused and nothing is saved.
      String channelNum = (String) getModel().getValue(letter + "sendchenum");
      if (HRStringUtils.isEmpty(channelNum)) {
        return;
      }
      // Title and body are written together, so editing one also stores the other's current value.
      String theme = (String) getModel().getValue(themeKey);
      String template = (String) getModel().getValue(templateKey);
      // The channel category is looked up on each edit and stored on the row.
      String channelType = getChannelCategory(channelNum);
      upsertDyEntity(channelNum, theme, template, channelType);
      break;
    }
  }

  /** 根据渠道编码查询渠道分类 */
  private String getChannelCategory(String channelNum) {
    // Returns null when the number is not in the query result or the result is null.
    DynamicObject[] channels = TEMP_MANAGE_QUERY_SERVICE.queryMsgChannel();
    if (channels != null) {
      for (DynamicObject channel : channels) {
        if (channelNum.equals(channel.getString("number"))) {
          return channel.getString("category");
        }
      }
    }
    return null;
  }

  /** 在动态渠道分录中查找该渠道编码的行并更新，未找到则新增 */
  private void upsertDyEntity(String channelNum, String theme, String template, String channelType) {
    // The first row whose dysendnum matches is updated in place, and the entry grid is then
    // refreshed.
    DynamicObjectCollection dyRows = getModel().getDataEntity(true).getDynamicObjectCollection("dyentity");
    for (DynamicObject row : dyRows) {
      if (channelNum.equals(row.getString("dysendnum"))) {
        row.set("dytheme", theme);
        row.set("dytemplate", template);
        row.set("dysendtype", channelType);
        getView().updateView("dyentity");
        return;
      }
    }
    // 新增行
    int newIndex = dyRows.size();
    // With no match, a row is appended at the end and filled through setValue at that row index.
    getModel().insertEntryRow("dyentity", newIndex);
    getModel().setValue("dysendnum", channelNum, newIndex);
    getModel().setValue("dytheme", theme, newIndex);
    getModel().setValue("dytemplate", template, newIndex);
    getModel().setValue("dysendtype", channelType, newIndex);
    getView().updateView("dyentity");
  }
}
