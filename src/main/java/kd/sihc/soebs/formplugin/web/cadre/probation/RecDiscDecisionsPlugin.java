/*
 * Records the outcome of one cadre's probation bill in a dialog; the bill id arrives as the
 * "enterresult" custom parameter. Before binding, it loads that bill from soebs_cadreprobation,
 * shows the person and proposed date read-only, and fills the result dropdown from enabled,
 * audited soecs_regluarresult rows. Property changes then switch the visibility, required flags
 * and date bounds of the conversion and extension date fields to match the chosen result. On
 * "btnok" it checks permission, that the bill's business status is still "A", and certificates.
 * After a successful operation it saves a new soecs_cadreprobation record with attachments and
 * updates the bill in one transaction; closing with unsaved edits asks for confirmation, and
 * closing always releases the bill's mutex.
 */
package kd.sihc.soebs.formplugin.web.cadre.probation;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.DateProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.DateEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.MutexHelper;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.attachment.AttachmentFieldServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sihc.soebs.business.application.cert.ISIHCCertApplicationService;
import kd.sihc.soebs.business.application.impl.cert.SIHCCertApplicationServiceImpl;
import kd.sihc.soebs.business.domain.probation.CadreProbationBillServiceImpl;
import kd.sihc.soebs.business.message.apiconsumer.helper.CadreInfoConsumerHelper;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.business.util.CertPromptUtil;
import kd.sihc.soebs.common.constants.cadre.probation.CadreProbationBillConstants;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;
import kd.sihc.soebs.common.entity.porbation.GroupBean;
import kd.sihc.soebs.common.util.AppLogUtils;

/**
 * @description 录入转正结果表单插件
 */
public final class RecDiscDecisionsPlugin extends HRDynamicFormBasePlugin implements CadreProbationBillConstants {

    /**
     * Reads the probation bill named by the custom parameter, in each event that needs it, and
     * writes the updated bill back in afterDoOperation.
     */
    private static final HRBaseServiceHelper SOEBS_CADREPROBATION_HELPER = HRBaseServiceHelper.create("soebs_cadreprobation");

    /**
     * Source of the result options offered in the conversionresult dropdown; only rows with enable
     * "1" and status "C" are loaded.
     */
    private static final HRBaseServiceHelper SOECS_REGLUARRESULT_HELPER = HRBaseServiceHelper.create("soecs_regluarresult");

    /**
     * Target entity for the new result record that afterDoOperation builds and saves, with its
     * attachments, under a freshly generated id.
     */
    private static final HRBaseServiceHelper SOECS_CADREPROBATION_HELPER = HRBaseServiceHelper.create("soecs_cadreprobation");

    /**
     * Custom-parameter key carrying the bill id; it is also the operation key of the mutex
     * released on close.
     */
    private static final String KEY_ENTERRESULT = "enterresult";

    /**
     * Field on the bill holding the proposed conversion date; afterDoOperation overwrites it with
     * the extension date when the result is an extension.
     */
    private static final String KEY_PREPROBATION = "preprobation";
    /**
     * Filled only in afterDoOperation, from the domain service query, keyed by bill id; duplicate
     * ids keep the first object.
     */
    Map<Long, DynamicObject> pkIdCadreProbationDyMap = null;
    /**
     * 服务类
     */
    private static final CadreProbationBillServiceImpl cadreProbationBillDomainService = (CadreProbationBillServiceImpl) ServiceFactory
        .getService(CadreProbationBillServiceImpl.class);
    /**
     * 证书校验服务
     */
    private static final ISIHCCertApplicationService CERT_SERVICE = (ISIHCCertApplicationService) ServiceFactory
        .getService(SIHCCertApplicationServiceImpl.class);

    /**
     * 日志类
     */
    private static final Log LOG = LogFactory.getLog(RecDiscDecisionsPlugin.class);

    /**
     * Releases the mutex held on this bill for the "enterresult" operation, keyed by the bill id
     * as text, whenever the dialog is about to close, whatever the outcome.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e){
        super.beforeClosed(e);
        Object customParam = this.getView().getFormShowParameter().getCustomParam(KEY_ENTERRESULT);
        // String.valueOf turns a missing parameter into the text "null", so the release key then
        // no longer matches a real bill id.
        MutexHelper.release("soebs_cadreprobation", "enterresult", String.valueOf(customParam));
    }

    /**
     * Prepares the form from the bill before data binding: read-only person and proposed date,
     * extension date hidden, and the result dropdown rebuilt from the result table.
     */
    @Override
    public void beforeBindData(EventObject e){

        super.beforeBindData(e);
        // 将人员、拟转正日期文本框字段设为不可编辑
        this.getView().setEnable(Boolean.FALSE, new String[] {"empperson"});
        this.getView().setEnable(Boolean.FALSE, new String[] {"preconversiondate"});
        // 延长转正日期不可见，转正日期可见
        this.getView().setVisible(Boolean.FALSE, new String[] {"extension"});
        this.getView().setVisible(Boolean.TRUE, new String[] {"conversiondate"});
        // 获取自定义参数单据ID
        Long id = (Long)this.getView().getFormShowParameter().getCustomParam(KEY_ENTERRESULT);
        QFilter qFilter = new QFilter("id", "=", id);
        // 查询干部考察单据
        DynamicObject cadreprobation = SOEBS_CADREPROBATION_HELPER.loadDynamicObject(qFilter.toArray());
        // 获取干部考察对应的拟转正日期
        String preprobation = cadreprobation.getString(KEY_PREPROBATION);
        // 设置拟转正日期字段的值
        this.getView().getModel().setValue("preconversiondate", preprobation);
        // 设置人员姓名
        this.getView().getModel().setValue("empperson", cadreprobation.getString("empperson.name"));

        // 判断当前转正结果是否为延长转正期
        Boolean result = Boolean.FALSE;
        // A bill with no result yet is treated as not extended, so every result option is offered.
        if (!HRObjectUtils.isEmpty(cadreprobation.getDynamicObject("regluarresult"))) {
            // 获取转正结果id
            long regluarResultName = cadreprobation.getDynamicObject("regluarresult").getLong("id");
            // The code's comment marks this id as the extension result; a bill already extended
            // once may not then choose early conversion.
            if (regluarResultName == 2007320498182033408L) {
                // 若为延长转正期，设置标志为true
                result = Boolean.TRUE;
            }
        }
        // 查询状态和启用都为有效的
        QFilter enable = new QFilter("enable", "=", "1");
        // Together with enable "1", this keeps only result rows that are both enabled and in
        // status "C".
        QFilter status = new QFilter("status", "=", "C");
        // 查询转正结果
        DynamicObject[] regluarresults = SOECS_REGLUARRESULT_HELPER.loadDynamicObjectArray(enable.and(status).toArray());
        // Both branches build the item list the same way; they differ only in whether the
        // early-conversion row is skipped.
        if (result) {
            // 如果为延长转正期，转正结果下拉项不包括提前转正
            ComboEdit conversionresult = (ComboEdit)this.getControl("conversionresult");
            // 转正结果下拉项
            ArrayList<ComboItem> conversionItems = new ArrayList<>(10);
            for (DynamicObject regluarresult : regluarresults) {
                ComboItem openDef = new ComboItem();
                // The id is compared as text, so this exclusion relies on the row's id rendering
                // exactly as this string.
                if (!regluarresult.getString("id").equals("2007320200629719040")) {
                    openDef.setValue(regluarresult.getString("id"));
                    openDef.setCaption(new LocaleString(regluarresult.getString("name")));
                    conversionItems.add(openDef);
                }
            }
            conversionresult.setComboItems(conversionItems);

        } else {
            // 转正结果
            ComboEdit conversionresult = (ComboEdit)this.getControl("conversionresult");
            // 转正结果下拉项
            ArrayList<ComboItem> conversionItems = new ArrayList<>(10);
            for (DynamicObject regluarresult : regluarresults) {
                ComboItem openDef = new ComboItem();
                openDef.setValue(regluarresult.getString("id"));
                openDef.setCaption(new LocaleString(regluarresult.getString("name")));
                conversionItems.add(openDef);
            }
            conversionresult.setComboItems(conversionItems);
        }

    }

    /**
     * Each edit marks the page as changed, which the close operation checks before prompting. It
     * then reshapes the date fields for the chosen result, checks the two head-count fields
     * against each other, and copies an entered extension date into the conversion date.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e){
        super.propertyChanged(e);
        // Any property change sets this flag, including changes the plugin makes itself through
        // setValue below; confirmCallBack removes it before closing.
        this.getView().getPageCache().put("ischange", "ischange");
        // 获取自定义参数单据ID
        Long id = (Long)this.getView().getFormShowParameter().getCustomParam(KEY_ENTERRESULT);
        QFilter qFilter = new QFilter("id", "=", id);
        // The bill is loaded again on every change because the early-conversion branch needs its
        // lasttruestartdate as the minimum date.
        DynamicObject cadreprobation = SOEBS_CADREPROBATION_HELPER.loadDynamicObject(qFilter.toArray());
        // 获取事件属性
        String name = e.getProperty().getName();
        // 获取转正结果字段值
        String conversionresult = (String)this.getView().getModel().getValue("conversionresult");
        // 获取拟转正日期
        Date preconversiondate = (Date)this.getView().getModel().getValue("preconversiondate");
        // 一天的毫秒数
        long oneDayInMillis = 86400000L;
        // 转正结果变化时，根据转正结果设置转正日期和延长转正日期
        if (HRObjectUtils.equals(name, "conversionresult")) {
            // For this result the conversion date is locked to the proposed date and required, and
            // the extension field is hidden, cleared and optional.
            if (HRObjectUtils.equals(conversionresult, "2007319616245731328")) {

                // 转正日期不可修改
                this.getView().setEnable(Boolean.FALSE, new String[] {"conversiondate"});
                // 转正日期默认等于拟转正日期
                this.getView().getModel().setValue("conversiondate", preconversiondate);
                // 转正日期可见
                this.getView().setVisible(Boolean.TRUE, new String[] {"conversiondate"});
                // 延长转正日期不可见
                this.getView().setVisible(Boolean.FALSE, new String[] {"extension"});
                // Clearing the hidden extension keeps a stale extension value from reaching
                // extpreregluardate in afterDoOperation.
                this.getView().getModel().setValue("extension", null);

                // 转正日期字段设为必填
                DateEdit conversiondate = (DateEdit)this.getControl("conversiondate");
                // Both the control and its property are marked required, so the front end and the
                // entity property agree on the mandatory check.
                conversiondate.setMustInput(Boolean.TRUE);
                DateProp conversionProp = (DateProp)conversiondate.getProperty();
                conversionProp.setMustInput(Boolean.TRUE);
                // 延长转正期非必填
                DateEdit extension = (DateEdit)this.getControl("extension");
                extension.setMustInput(false);
                DateProp extensionProp = (DateProp)extension.getProperty();
                extensionProp.setMustInput(false);
            } else if (HRObjectUtils.equals(conversionresult, "2007320200629719040")) {
                // 清空转正日期并设为可修改
                this.getView().getModel().setValue("conversiondate", null);
                this.getView().setEnable(Boolean.TRUE, new String[] {"conversiondate"});
                // 转正日期可见
                this.getView().setVisible(Boolean.TRUE, new String[] {"conversiondate"});
                // 延长转正日期不可见
                this.getView().setVisible(Boolean.FALSE, new String[] {"extension"});
                this.getView().getModel().setValue("extension", null);
                DateEdit conversiondate = (DateEdit)this.getControl("conversiondate");
                // 拟转正日期减一天，转正日期最大为一天之前
                long preconversiontime = preconversiondate.getTime();
                Date date = new Date(preconversiontime - oneDayInMillis);
                conversiondate.setMaxDate(date);
                // 设置转正日期最小值
                Date lasttruestartdate = cadreprobation.getDate("lasttruestartdate");
                // Requires lasttruestartdate on the bill; the minimum is that exact instant.
                long lasttruestart = lasttruestartdate.getTime();
                conversiondate.setMinDate(new Date(lasttruestart));
                // 设置为必填
                conversiondate.setMustInput(Boolean.TRUE);
                DateProp conversionProp = (DateProp)conversiondate.getProperty();
                conversionProp.setMustInput(Boolean.TRUE);
                // 延长转正日期不需要必填
                DateEdit extension = (DateEdit)this.getControl("extension");
                extension.setMustInput(false);
                DateProp extensionProp = (DateProp)extension.getProperty();
                extensionProp.setMustInput(false);

            } else if (HRObjectUtils.equals(conversionresult, "2007320498182033408")) {
                // 延长转正日期必填
                DateEdit extension = (DateEdit)this.getControl("extension");
                extension.setMustInput(true);
                DateProp extensionProp = (DateProp)extension.getProperty();
                extensionProp.setMustInput(true);
                // 延长转正日期可见
                this.getView().setVisible(Boolean.TRUE, new String[] {"extension"});
                // 设置延长转正日期的最小值为拟转正日期的后一天
                DateEdit extensiondate = (DateEdit)this.getControl("extension");
                // For example, a proposed date of day D gives an earliest extension date of day
                // D+1; days before that are blocked in the picker.
                long preconversiontime = preconversiondate.getTime();
                Date date = new Date(preconversiontime + oneDayInMillis);
                extensiondate.setMinDate(date);
                // 转正日期不可见
                this.getView().setVisible(Boolean.FALSE, new String[] {"conversiondate"});
                // The conversion date is cleared here, but the extension handler below refills it
                // with the chosen extension date, so the extension date is written back as the
                // conversion date.
                this.getView().getModel().setValue("conversiondate", null);
                // 转正日期非必填
                DateEdit conversiondate = (DateEdit)this.getControl("conversiondate");
                conversiondate.setMustInput(Boolean.FALSE);
                DateProp conversionProp = (DateProp)conversiondate.getProperty();
                conversionProp.setMustInput(Boolean.FALSE);

            } else if (HRObjectUtils.equals(conversionresult, "2007319867635535872")) {
                // 转正日期清空
                this.getView().getModel().setValue("conversiondate", null);
                // 转正日期不可见
                this.getView().setVisible(Boolean.FALSE, new String[] {"conversiondate"});
                // 延长转正日期不可见
                this.getView().setVisible(Boolean.FALSE, new String[] {"extension"});
                this.getView().getModel().setValue("extension", null);
                // 延长转正日期非必填
                DateEdit extension = (DateEdit)this.getControl("extension");
                extension.setMustInput(false);
                DateProp extensionProp = (DateProp)extension.getProperty();
                extensionProp.setMustInput(false);

                DateEdit conversiondate = (DateEdit)this.getControl("conversiondate");
                conversiondate.setMustInput(Boolean.FALSE);
                DateProp conversionProp = (DateProp)conversiondate.getProperty();
                conversionProp.setMustInput(Boolean.FALSE);

            }
        }

        IDataModel model = this.getView().getModel();
        // 若填写的人数不合理（党委会同意人数须小于等于党委会参会人数）则给出tip提醒，并将填写人数清空
        if (HRObjectUtils.equals(name, "partycomagreenum") && !HRObjectUtils.isEmpty(model.getValue("participationnum"))
            && !HRObjectUtils.isEmpty(model.getValue("partycomagreenum"))) {
            // Both values were checked as non-empty above, so the unboxing cast only needs them to
            // be Integer.
            int partycomagreenum = (Integer)model.getValue("partycomagreenum");
            int participationnum = (Integer)model.getValue("participationnum");
            // For example, agreed 8 with attendees 5 shows the tip and clears the agreed count; 5
            // with 5 passes.
            if (partycomagreenum > participationnum) {
                this.getView().showTipNotification(ResManager.loadKDString("党委会同意人数需小于等于党委会参会人数。",
                    "RecDiscDecisionsPlugin_0", "sihc-soebs-formplugin", new Object[0]));
                model.setValue("partycomagreenum", null);
            }
        }
        // Mirror check for when the attendee count is edited: the same rule applies, but the
        // attendee count is cleared instead.
        if (HRObjectUtils.equals(name, "participationnum") && !HRObjectUtils.isEmpty(model.getValue("participationnum"))
            && !HRObjectUtils.isEmpty(model.getValue("partycomagreenum"))) {
            int partycomagreenum = (Integer)model.getValue("partycomagreenum");
            int participationnum = (Integer)model.getValue("participationnum");
            if (partycomagreenum > participationnum) {
                this.getView().showTipNotification(ResManager.loadKDString("党委会同意人数需小于等于党委会参会人数。",
                    "RecDiscDecisionsPlugin_0", "sihc-soebs-formplugin", new Object[0]));
                model.setValue("participationnum", null);
            }
        }
        // Copies a non-empty extension date into the conversion date, so the extension case still
        // records a conversion date.
        if (HRObjectUtils.equals(name, "extension") && !HRObjectUtils.isEmpty(model.getValue("extension"))) {
            Date extension = (Date)model.getValue("extension");
            // 将延长转正日期带入转正日期
            this.getView().getModel().setValue("conversiondate", extension);
        }

    }

    /**
     * Handles the answer to the unsaved-changes prompt raised by the close operation in
     * beforeDoOperation.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent){
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        // confirm窗口提示，确定退出
        if ("continue_close".equals(callBackId) && MessageBoxResult.Yes.equals(result)) {
            // The flag must go before close(), or the close operation would find it again and show
            // the prompt a second time.
            this.getView().getPageCache().remove("ischange");
            this.getView().close();
        }
    }

    /**
     * Validates "btnok" before it runs, and intercepts "close" when edits exist. Each failed check
     * cancels the operation, but the checks that follow still run.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args){
        super.beforeDoOperation(args);
        // 获取当前操作
        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();

        if (operateKey.equals("btnok")) {
            // 判断权限
            boolean hasPerm = hasPerm("4=NCTVJRAIGJ");
            if (!hasPerm) {
                this.getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
                AppLogUtils.recordNew(this.getView().getFormShowParameter().getFormId(), operateKey,
                    ResManager.loadKDString("录入转正结果", "RecDiscDecisionsPlugin_3",
                        "sihc-soebs-formplugin", new Object[0]),
                    HRBaseUtils.getNoPermMsg(),this.getView().getFormShowParameter().getAppId());
                args.setCancel(true);
            }
            // 获取自定义参数单据ID
            Long id = (Long)this.getView().getFormShowParameter().getCustomParam(KEY_ENTERRESULT);
            QFilter qFilter = new QFilter("id", "=", id);
            // 查询干部考察单据
            DynamicObject cadreprobation = SOEBS_CADREPROBATION_HELPER.loadDynamicObject(qFilter.toArray());
            // Reloads the bill so the status check sees the stored value, not the value that was
            // current when the dialog opened.
            String bussinessstatus = cadreprobation.getString("bussinessstatus");
            // 判断干部考察单据状态
            if (!bussinessstatus.equals("A")) {
                this.getView().showTipNotification(ResManager.loadKDString("单据业务状态已变化，请刷新。",
                    "RecDiscDecisionsPlugin_1", "sihc-soebs-formplugin", new Object[0]));
                AppLogUtils.recordNew(this.getView().getFormShowParameter().getFormId(), operateKey,
                        ResManager.loadKDString("提交", "RecDiscDecisionsPlugin_2",
                                "sihc-soebs-formplugin", new Object[0]),
                    new MultiLangEnumBridge("单据业务状态已变化，请刷新。", "RecDiscDecisionsPlugin_1", "sihc-soebs-formplugin"),
                    this.getView().getFormShowParameter().getAppId());
                args.setCancel(true);
            }
            // 证书校验
            if (!verifyCert(new DynamicObject[] {cadreprobation},
                ResManager.loadKDString("录入转正结果", "RecDiscDecisionsPlugin_3", "sihc-soebs-formplugin", new Object[0]))) {
                args.setCancel(true);
            }

        }
        // 判断关闭按钮的触发
        if (operateKey.equals("close")) {
            // The prompt appears only when propertyChanged has flagged an edit; otherwise close
            // goes ahead.
            if (!HRObjectUtils.isEmpty(this.getView().getPageCache().get("ischange"))) {
                // The "continue_close" id ties the prompt's answer to confirmCallBack, which
                // closes only on Yes.
                ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("continue_close", this);
                Map<Integer, String> btnNameMaps = new HashMap<>(49);
                btnNameMaps.put(MessageBoxResult.Cancel.getValue(),
                    ResManager.loadKDString("返回编辑", "BillView_0", "bos-form-mvc", new Object[0]));
                btnNameMaps.put(MessageBoxResult.Yes.getValue(),
                    ResManager.loadKDString("直接退出", "BillView_1", "bos-form-mvc", new Object[0]));
                MessageBoxOptions options = MessageBoxOptions.OKCancel;
                String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？", "BillView_2", "bos-form-mvc")
                    + "\r\n" + ResManager.loadKDString("若不保存，将丢失这些更改。", "BillView_4", "bos-form-mvc");
                // Replaces any literal backslash-r backslash-n text in the loaded message with
                // real line breaks; a blank message is left as it is.
                msg = StringUtils.isNotBlank(msg) ? msg.replaceAll("\\\\r\\\\n", "\r\n") : msg;
                this.getView().showConfirm(msg, this.getView().getModel().getChangeDesc(), options, ConfirmTypes.Save,
                    confirmCallBacks, btnNameMaps);
                // The close is always cancelled here; the actual closing happens in
                // confirmCallBack after the user answers.
                args.setCancel(true);
            }
        }

    }

    /**
     * 判断单据权限
     *
     * @param permItemId 权限项组合
     * @return 是否有权限
     */
    private boolean hasPerm(String permItemId){
        // Checks the current user against the check-right app id taken from the show parameter,
        // for the soebs_cadreprobation entity.
        long userId = RequestContext.get().getCurrUserId();
        String checkRightAppId = this.getView().getFormShowParameter().getCheckRightAppId();
        return PermissionServiceHelper.hasSpecificPerm(userId, checkRightAppId, "soebs_cadreprobation", permItemId);
    }

    /**
     * 证书校验
     *
     * @param dynamicObjects 干部考察单据
     * @param operateName 操作名称
     * @return 校验是否通过
     */
    private boolean verifyCert(DynamicObject[] dynamicObjects, String operateName){
        // 获取员工id
        List<Long> employeeIdList = Arrays.stream(dynamicObjects).map(dy -> dy.getLong("empperson.id"))
            .collect(Collectors.toList());
        // 根据员工id集合查询干部信息
        DynamicObject[] cadreByEmployeeIdsEffect = CadreInfoConsumerHelper.getCadreByEmployeeIdsEffect(employeeIdList);
        // Maps global person id to employee id from the cadre records in effect; when two records
        // share a global person, the first mapping wins.
        Map<Long, Long> employeeIdPidMap = Arrays.stream(cadreByEmployeeIdsEffect).collect(
            Collectors.toMap(entry -> entry.getLong("employee.globalperson.id"), entry -> entry.getLong("employee.id"),
                (globalpersonOne, globalpersonTwo) -> globalpersonOne));
        // 获取员工pid
        List<Long> pidList = new ArrayList<>(employeeIdPidMap.keySet());
        // When none of the employees has a cadre record in effect, nothing is sent for checking
        // and the check passes.
        if (CollectionUtils.isEmpty(pidList)) {
            return true;
        }
        // 获取证书校验结果
        CertResDTO<String> certResDTO = CERT_SERVICE.verifyCertByPid("358CTM781OMD", "soebs_cadreprobation", pidList,
            operateName);
        // The whole response is logged with the operation name, so a prompt can be traced back to
        // what the service returned.
        LOG.info("RecDiscDecisionsPlugin.verifyCert operate:{},result:{}", operateName, certResDTO);
        // 警告提示, 非WARNING 和 EXCEED 不走动态表单校验
        if (certResDTO != null && certResDTO.getSuccess()) {
            String result = certResDTO.getResult();
            if (HRStringUtils.equals(result, "WARNING") || HRStringUtils.equals(result, "EXCEED")) {
                FormShowParameter showParameter =
                    CertPromptUtil.getCertVerifyFSParameterWithRes(certResDTO, operateName, employeeIdPidMap);
                // 父页面 打开表单，展示证书校验提示
                this.getView().getParentView().showForm(showParameter);
            }
        }
        // 错误提示 直接return false
        if (certResDTO != null && !certResDTO.getSuccess()) {
            FormShowParameter showParameter =
                CertPromptUtil.getCertVerifyFSParameterWithRes(certResDTO, operateName, employeeIdPidMap);
            // 当前页面 打开表单
            this.getView().showForm(showParameter);
            return false;
        }
        return true;
    }

    /**
     * 当录入转正结果的单据，操作提交成功以后，需要将操作进行中的单据转正结果回写到干部转正情况表中
     *
     * @param afterDoOperationEventArgs 操作后事件参数
     */
    @Override
    @ExcludeFromJacocoGeneratedReport
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs){
        // After a successful "btnok", it builds a new result record from the form and the bill,
        // uploads the two attachment panels under the new id, and updates the bill. The record and
        // the bill are then saved in one transaction, and the parent view is refreshed.
        super.afterDoOperation(afterDoOperationEventArgs);
        // 获取标识，区分按钮
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // 当操作点的是提交且结果为成功
        if (operateKey.equals("btnok") && operationResult != null && operationResult.isSuccess()) {
            // 获取自定义参数单据ID
            Long id = (Long)this.getView().getFormShowParameter().getCustomParam(KEY_ENTERRESULT);
            QFilter qFilter = new QFilter("id", "=", id);
            // 查询干部考察单据
            DynamicObject cadreprobation = SOEBS_CADREPROBATION_HELPER.loadDynamicObject(qFilter.toArray());
            IDataModel model = this.getView().getModel();
            // 获取录入转正结果表单的转正结果字段值
            Object conversionresult = model.getValue("conversionresult");
            // 创建干部转正情况表
            DynamicObject cadreProbationResult = SOECS_CADREPROBATION_HELPER.generateEmptyDynamicObject();
            // 设置单据编号
            cadreProbationResult.set("dispbillno", cadreprobation.get("dispbillno"));
            // 延长转正日期
            cadreProbationResult.set("extpreregluardate", model.getValue("extension"));
            // 转正意见
            cadreProbationResult.set("regwfrview", model.getValue("conversionopinion"));
            // 党委会同意人数
            cadreProbationResult.set("ptycmmteagreenum", model.getValue("partycomagreenum"));
            // 党委会参会人数
            cadreProbationResult.set("ptycmmteattendnum", model.getValue("participationnum"));
            // 党委会开始时间
            cadreProbationResult.set("ptycmmtestartdate", model.getValue("partycomdate"));
            // 试用期
            cadreProbationResult.set("probationperiod", cadreprobation.get("probationperiod"));
            // 实际任职时间
            cadreProbationResult.set("occupyactualdate", cadreprobation.get("lasttruestartdate"));
            // 预计转正日期
            cadreProbationResult.set("preregluardate", cadreprobation.get(KEY_PREPROBATION));
            // 转正日期
            cadreProbationResult.set("regluardate", model.getValue("conversiondate"));
            // The operation date is the server's current time when the record is built.
            cadreProbationResult.set("operationdate", new Date());
            // 转正结果
            cadreProbationResult.set("regluarresult", conversionresult);
            // 设置创建人
            cadreProbationResult.set("creator", RequestContext.get().getCurrUserId());
            // 创建集合并添加单据id
            ArrayList<Object> objects = new ArrayList<>(1);
            objects.add(id);
            // Loads the bill again through the domain service, which provides the officeentry
            // collection used to build the position text.
            DynamicObject[] cadreProbationDys = cadreProbationBillDomainService.queryByCondition(objects);
            // 单据id和对应干部考察实体的map
            pkIdCadreProbationDyMap = Arrays.stream(cadreProbationDys).collect(
                Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (pkId, cadreProbationDy1) -> pkId));
            DynamicObject cadreProbationDy = pkIdCadreProbationDyMap.get(id);
            // 任职信息分录
            DynamicObjectCollection officeEntry = cadreProbationDy.getDynamicObjectCollection("officeentry");
            // Turns office entries into one position string, such as company, department and post
            // with its cadre category, stored in occupyposition.
            List<GroupBean> officeGroupList = getPositionInfo(officeEntry);
            StringBuilder splicingRes = getSplicingRes(officeGroupList);
            // 任职岗位
            cadreProbationResult.set("occupyposition", splicingRes.toString());
            // 人员
            cadreProbationResult.set("employee", cadreprobation.getDynamicObject("empperson").get("id"));
            // 获取cadreProbationId
            long cadreProbationId = ID.genLongId();
            cadreProbationResult.set("id", cadreProbationId);
            AttachmentPanel attachmentPanel = this.getView().getControl("conversionreportatt");
            List<Map<String, Object>> attachmentData = attachmentPanel.getAttachmentData();
            //需要调用UID的方法，设置uid
            attachmentData.forEach(attach -> {
                attach.put("uid", getUid());
                attach.put("entityNum", "soecs_cadreprobation");
                attach.put("billPkId", String.valueOf(cadreProbationId));
                // 处理临时文件存储
                String tempUrl = String.valueOf(attach.get("url"));
                // Only files still in temporary storage are moved to the file service; files whose
                // url lacks "tempfile" keep their url.
                if (HRStringUtils.isNotEmpty(tempUrl) && tempUrl.contains("tempfile")) {
                    String url =
                        AttachmentFieldServiceHelper.saveTempToFileService(tempUrl, cadreProbationId, String.valueOf(attach.get("name")));
                    attach.put("url", url);
                }
            });
            // 存储附件
            AttachmentServiceHelper.upload("soecs_cadreprobation", cadreProbationId, "attachmentpanelap_reg", attachmentData);
            // 获取述职附件
            AttachmentPanel reportonworkatt = this.getView().getControl("reportonworkatt");
            List<Map<String, Object>> reportonworkattData = reportonworkatt.getAttachmentData();
            //需要调用UID的方法，设置uid
            reportonworkattData.forEach(attach -> {
                attach.put("uid", getUid());
                attach.put("entityNum", "soecs_cadreprobation");
                attach.put("billPkId", String.valueOf(cadreProbationId));
                String tempUrl = String.valueOf(attach.get("url"));
                if (HRStringUtils.isNotEmpty(tempUrl) && tempUrl.contains("tempfile")) {
                    String url =
                        AttachmentFieldServiceHelper.saveTempToFileService(tempUrl, cadreProbationId, String.valueOf(attach.get("name")));
                    attach.put("url", url);
                }
            });
            // 存储附件
            AttachmentServiceHelper.upload("soecs_cadreprobation", cadreProbationId, "attachmentpanelap_std", reportonworkattData);
            // 判断转正结果是否为延长转正期
            if (!conversionresult.equals("2007320498182033408")) {
                // 若不是,将干部考察单据的业务状态改为完成
                cadreprobation.set("bussinessstatus", "B");
            } else {// 若为延长转正期,将延长转正日期回写到拟转正日期
                // Overwrites the proposed date with the extension, so the next entry on this bill
                // uses the new date as its baseline and bounds.
                cadreprobation.set(KEY_PREPROBATION, model.getValue("extension"));
                // 回写是否延期为是
                cadreprobation.set("isdelay", "1");
            }
            // 回写转正日期和转正结果
            cadreprobation.set("regluarresult", conversionresult);
            cadreprobation.set("trueprobation", model.getValue("conversiondate"));
            // 回写干部考察表单
            try (TXHandle txHandle = TX.required("btnok")) {
                try {
                    SOEBS_CADREPROBATION_HELPER.updateOne(cadreprobation);
                    SOECS_CADREPROBATION_HELPER.saveOne(cadreProbationResult);
                } catch (Exception ex) {
                    // 回滚事务
                    txHandle.markRollback();
                    throw ex;
                }
            }
            // 刷新父页面
            this.getView().getParentView().updateView();
        }
    }


    /**
     * Builds an upload uid as "rc-upload-", the current epoch milliseconds, a hyphen, and a random
     * suffix.
     */
    private String getUid() {
        StringBuilder uid = new StringBuilder("rc-upload-");
        uid.append((new Date()).getTime());
        uid.append("-");
        SecureRandom secureRandom = new SecureRandom();
        // nextInt(10) gives 0 to 9, so the suffix is 1 plus a multiple of ten: 1, 11, 21 … 91; for
        // example, a draw of 3 gives "…-31".
        int index = (int)(1.0
                + Math.abs(secureRandom.nextInt(10)) * 10.0);
        uid.append(index);
        return uid.toString();
    }

    /**
     * Turns office entries into GroupBeans in entry order, skipping entries with no company or
     * department and entries whose post pattern is neither "1" nor "2".
     */
    private List<GroupBean> getPositionInfo(DynamicObjectCollection officeEntry){
        LinkedList<GroupBean> officeCategoryInfo = new LinkedList<>();

        for (DynamicObject officeInfo : officeEntry) {
            GroupBean groupBean = new GroupBean();
            // 任职公司和部门
            DynamicObject companyDy = officeInfo.getDynamicObject("company");
            DynamicObject departmentDy = officeInfo.getDynamicObject("department");
            // 岗位模式 1-标准岗 2-职位
            String postPattern = officeInfo.getString("postpattern");
            //标准岗
            DynamicObject position = officeInfo.getDynamicObject("position");
            //职位
            DynamicObject job = officeInfo.getDynamicObject("job");
            //干部类别
            DynamicObject cadreCategoryDy = officeInfo.getDynamicObject("cadrecategory");
            // Company and department are required because getSplicingRes groups by both ids;
            // skipping here keeps null ids out of the grouping.
            if (Objects.isNull(companyDy) || Objects.isNull(departmentDy)) {
                continue;
            }
            // 设置任职公司id
            groupBean.setCompanyId(companyDy.getLong("id"));
            // 设置任职公司名称
            groupBean.setCompanyName(companyDy.getString("name"));
            // 设置行政组织id
            groupBean.setAdminOrgId(departmentDy.getLong("id"));
            // 设置行政组织名称
            groupBean.setAdminOrgName(departmentDy.getString("name"));
            // Post pattern "1" takes the position name and "2" the job name; if the chosen object
            // is null, the bean is kept but its post name stays unset.
            if ("1".equals(postPattern)) {
                if (Objects.nonNull(position)) {
                    // 标准岗名称
                    groupBean.setPostName(position.getString("name"));
                }
            } else if ("2".equals(postPattern)) {
                if (Objects.nonNull(job)) {
                    // 职位名称
                    groupBean.setPostName(job.getString("name"));
                }
            } else {
                continue;
            }
            // The cadre category is optional; without it the post type stays unset on the bean.
            if (Objects.nonNull(cadreCategoryDy)) {
                // 干部类别名称
                groupBean.setPostType(cadreCategoryDy.getString("name"));
            }
            // 装载任免信息
            officeCategoryInfo.add(groupBean);
        }
        return officeCategoryInfo;
    }

    /**
     * Joins the beans into text grouped by company, then by department, each in ascending id order
     * because of the TreeMaps. A company's name is followed by each department's name and that
     * department's "post(type)" items joined with "、". Departments are separated by "、" and
     * companies by "，", with no separator after the last one; for example, company A with
     * department X (P1, P2) and Y (P3), followed by company B, gives "AXP1(T)、P2(T)、YP3(T)，B…".
     */
    private static StringBuilder getSplicingRes(List<GroupBean> groupBeanList) {
        Map<Long, List<GroupBean>> companyGroup =
            groupBeanList.stream().collect(Collectors.groupingBy(GroupBean::getCompanyId, TreeMap::new, Collectors.toList()));
        StringBuilder res = new StringBuilder();
        // This counts down once per company, so the separator is left out only after the final
        // company.
        int companyIndex = companyGroup.size();
        for (Map.Entry<Long, List<GroupBean>> companyGroupEntry : companyGroup.entrySet()) {
            // 公司名称
            String companyName = companyGroupEntry.getValue().get(0).getCompanyName();
            res.append(companyName);
            Map<Long, List<GroupBean>> adminOrgGroup =
                companyGroupEntry.getValue().stream().collect(Collectors.groupingBy(GroupBean::getAdminOrgId, TreeMap::new, Collectors.toList()))
                ;
            // 按行政组织分组拼装
            int adminOrgIndex = adminOrgGroup.size();
            for (Map.Entry<Long, List<GroupBean>> adminOrgGroupEntry : adminOrgGroup.entrySet()) {
                // 行政组织名称+岗位(干部类别)、岗位(干部类别)
                String adminOrgName = adminOrgGroupEntry.getValue().get(0).getAdminOrgName();
                res.append(adminOrgName);

                // 岗位
                String posSplicing = adminOrgGroupEntry.getValue().stream()
                    .map(groupBean -> groupBean.getPostName() + "(" + groupBean.getPostType() + ")")
                    .filter(org.apache.commons.lang3.StringUtils::isNotBlank).collect(Collectors.joining("、"));
                res.append(posSplicing);
                if (adminOrgIndex != 1) {
                    // 行政组织间以顿号分隔
                    res.append("、");
                }
                adminOrgIndex--;
            }
            if (companyIndex != 1) {
                // 公司间以逗号分隔
                res.append("，");
            }
            companyIndex--;
        }
        // An empty list yields an empty builder, so occupyposition is then saved as an empty
        // string.
        return res;
    }

}
