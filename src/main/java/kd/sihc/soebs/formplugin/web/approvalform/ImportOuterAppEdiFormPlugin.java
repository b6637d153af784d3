/*
 * Imports an outside person's appointment-and-removal approval form from an uploaded lrmx
 * attachment. When a file is uploaded, AppEdiFormService parses it into a Person, fills the
 * idnumber and name fields, and caches the Person as JSON in the page cache under "person". On
 * save, the code checks permission, the attachment, name and idnumber, and three duplicate or
 * conflict service checks. It then hands the cached JSON to the save operation as option variable
 * "personStr". After a successful save with a cached person, the page returns "1" to its parent
 * and closes. The upload must happen before save for the parsed person to reach the operation, and
 * F7 lookups for org and adminorg are narrowed to the current user's organizations.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import com.alibaba.fastjson.JSON;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.Person;
import kd.sihc.soebs.business.application.external.SihcIHRPIPersonService;
import kd.sihc.soebs.business.domain.appointeditor.AppointExternalService;
import kd.sihc.soebs.business.domain.approvalform.AppEdiFormOutsiderDomainService;
import kd.sihc.soebs.business.formservice.AppEdiFormService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.util.DateUtils;

public final class ImportOuterAppEdiFormPlugin extends HRDynamicFormBasePlugin implements UploadListener, BeforeF7SelectListener {

    /**
     * Key of the attachment panel, used both to register the upload listener and to read the
     * attachment list on save.
     */
    private static final String ATTACHMENTPANELAP = "attachmentpanelap";

    private static final Log LOG = LogFactory.getLog(ImportOuterAppEdiFormPlugin.class);

    private static final AppEdiFormService APP_EDI_FORM_SERVICE = (AppEdiFormService) ServiceFactory
            .getService(AppEdiFormService.class);

    private static final AppEdiFormOutsiderDomainService APP_EDI_FORM_OUTSIDER_DOMAIN_SERVICE = (AppEdiFormOutsiderDomainService) ServiceFactory
            .getService(AppEdiFormOutsiderDomainService.class);

    private static final HRBaseServiceHelper OURSERVICE_HELPER = new HRBaseServiceHelper("soecs_appremperson");

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        // An org id of 0 means the request carries no org, so the org field keeps its default.
        long orgId = RequestContext.get().getOrgId();
        if (orgId != 0) {
            this.getModel().setValue("org", orgId);
        }

    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // Registering here makes the platform call afterUpload and afterRemove on this plugin.
        AttachmentPanel attachmentPanel = this.getView().getControl(ATTACHMENTPANELAP);
        attachmentPanel.addUploadListener(this);

        // Both F7 fields share one listener; beforeF7Select branches on the property name.
        BasedataEdit org = this.getControl("org");
        org.addBeforeF7SelectListener(this);

        BasedataEdit adminOrg = this.getControl("adminorg");
        adminOrg.addBeforeF7SelectListener(this);

    }

    @Override
    public void afterRemove(UploadEvent evt) {
        // Clearing both fields on removal means the save check for empty name or idnumber blocks
        // saving until another file is uploaded.
        this.getModel().setValue("idnumber", null);
        this.getModel().setValue("name", null);

    }

    public void afterUpload(UploadEvent evt) {
        try {
            // Only the first uploaded entry is read; each entry is a map whose "url" key points at
            // the stored file.
            Map<String, Object> map = (Map) evt.getUrls()[0];
            String url = (String) map.get("url");
            if (HRStringUtils.isNotEmpty(url)) {
                // Parses the file behind the URL into a Person; a null result leaves the form
                // untouched.
                Person person = APP_EDI_FORM_SERVICE.buildPersonObj(url);
                if (person != null) {
                    person.setTouXiangUrl(person.getZhaoPian());
                    String idNumber = person.getShenFenZheng();
                    if (HRStringUtils.isNotEmpty(idNumber)) {
                        // idnumber is written only when the format check passes; otherwise a tip
                        // asks the user to correct the lrmx file, and the field keeps its previous
                        // value.
                        if (AppointExternalService.validateIdNumber(idNumber)) {
                            this.getModel().setValue("idnumber", idNumber);
                        }
                        else {
                            this.getView().showTipNotification(
                                    ResManager.loadKDString("身份证号格式有误，请修改lrmx附件的身份证号后，重新上传。",
                                            "ImportOuterAppEdiFormPlugin_0", "sihc-soebs-formplugin", new Object[0]));
                        }
                    }
                    // The name is set even when the id number was rejected.
                    this.getModel().setValue("name", person.getXingMing());
                    // This cached JSON is what beforeDoOperation forwards to the save and what
                    // afterDoOperation tests before closing.
                    this.getPageCache().put("person", JSON.toJSONString(person));
                }
            }
        }
        catch (Exception exception) {
            // Any parse failure is logged and rethrown unchecked so the upload fails visibly
            // rather than half-filling the form.
            LOG.error("afterUpload error :", exception);
            throw new RuntimeException(exception);
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();

        // Only the "save" operation is validated and enriched; other operations pass through.
        if (HRStringUtils.equals("save", operateKey)) {
            // Both custom params are set on this form's show parameter before checkPermission,
            // which receives this view.
            this.getView().getFormShowParameter().setCustomParam("ignoredate", "1");
            this.getView().getFormShowParameter().setCustomParam("formtype", "1");

            // A non-empty message means the user lacks the "importouter" permission; the save is
            // cancelled and no further checks run.
            String errorMsg = APP_EDI_FORM_SERVICE.checkPermission("importouter", this.getView());
            if (HRStringUtils.isNotEmpty(errorMsg)) {
                this.getView().showErrorNotification(errorMsg);
                args.setCancel(true);
                return;
            }

            AttachmentPanel panel = (AttachmentPanel) this.getControl(ATTACHMENTPANELAP);
            List<Map<String, Object>> attachmentData = panel.getAttachmentData();
            // A null list and an empty list are both treated as no attachment.
            if (attachmentData == null || attachmentData.size() == 0) {
                args.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("请上传任免审批表附件。",
                        "ImportOuterAppEdiFormPlugin_1", "sihc-soebs-formplugin", new Object[0]));
            }
            else {
                String name = this.getModel().getDataEntity().getString("name");
                String idNumber = this.getModel().getDataEntity().getString("idnumber");
                // Name and idnumber normally come from the upload, so an empty value asks the user
                // to fix the lrmx file and re-import.
                if (HRStringUtils.isEmpty(name) || HRStringUtils.isEmpty(idNumber)) {
                    args.setCancel(true);
                    this.getView().showTipNotification(ResManager.loadKDString("请在lrmx附件中补充“姓名或身份证号”，重新导入。",
                            "ImportOuterAppEdiFormPlugin_2", "sihc-soebs-formplugin", new Object[0]));
                    return;
                }

                String phone = this.getModel().getDataEntity().getString("phone");
                // True means the id number, name and phone match an internal person, and outsider
                // import is refused.
                if (SihcIHRPIPersonService.checkPersonInfo(idNumber, name, phone)) {
                    args.setCancel(true);
                    this.getView().showTipNotification(
                            String.format(ResManager.loadKDString("“%s”已是内部人员，无法导入外部人员任免审批表。",
                                    "ImportOuterAppEdiFormPlugin_3", "sihc-soebs-formplugin", new Object[0]), name));
                    return;
                }

                // True means an effective outsider form already exists for this person, so a
                // second import is refused.
                if (APP_EDI_FORM_OUTSIDER_DOMAIN_SERVICE.checkOutsiderAppEdiForm(idNumber, name, phone)) {
                    args.setCancel(true);
                    this.getView().showTipNotification(
                            String.format(ResManager.loadKDString("“%s”已存在生效的外部人员任免审批表，无法重复导入。",
                                    "ImportOuterAppEdiFormPlugin_4", "sihc-soebs-formplugin", new Object[0]), name));
                    return;
                }

                // This last check has no return, so execution continues to the option step with
                // the operation already cancelled.
                if (APP_EDI_FORM_OUTSIDER_DOMAIN_SERVICE.checkInProcessAppEdiForm(idNumber, name, phone)) {
                    args.setCancel(true);
                    this.getView().showTipNotification(String
                            .format(ResManager.loadKDString("“%s”正在任免流程中，无法导入。", "ImportOuterAppEdiFormPlugin_5",
                                    "sihc-soebs-formplugin", new Object[0]), name));
                }
            }

            // When a person was parsed, a new OperateOption carrying the JSON as "personStr"
            // replaces the operation's option.
            String personJson = this.getPageCache().get("person");
            if (HRStringUtils.isNotEmpty(personJson)) {
                OperateOption option = OperateOption.create();
                option.setVariableValue("personStr", personJson);
                operate.setOption(option);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        String operateKey = args.getOperateKey();
        OperationResult operationResult = args.getOperationResult();
        // Runs only after a save that reported success.
        if (HRStringUtils.equals("save", operateKey) && operationResult.isSuccess()) {
            String personJson = this.getPageCache().get("person");
            // The page closes only when an upload produced a person; "1" is the value handed back
            // to the parent view.
            if (HRStringUtils.isNotEmpty(personJson)) {
                this.getView().returnDataToParent("1");
                this.getView().close(); // 关闭页面
            }
        }
    }

    /**
     * Copies Person values into the given record; each name-to-id lookup that returns 0 stores
     * null instead of an id.
     */
    private void updateOutsiderDyn(Person person, String idNumber, String phone, DynamicObject ourDynObj) {
        ourDynObj.set("name", person.getXingMing());
        ourDynObj.set("telephone", phone);

        if (HRStringUtils.isNotEmpty(person.getXingBie())) {
            long sexId = APP_EDI_FORM_OUTSIDER_DOMAIN_SERVICE.getSexIdByName(person.getXingBie());
            ourDynObj.set("gender", sexId == 0L ? null : sexId);
        }
        else {
            ourDynObj.set("gender", null);
        }

        // When the birth value is empty, neither birthyear nor age is touched.
        if (!ObjectUtils.isEmpty(person.getChuShengNianYue())) {
            Date birthDate = null;
            // A 6-character value is parsed as yyyyMM and an 8-character one as yyyyMMdd; any
            // other length clears birthyear.
            if (person.getChuShengNianYue().length() == 6) {
                birthDate = DateUtils.parseDate(person.getChuShengNianYue(), "yyyyMM");
                ourDynObj.set("birthyear", birthDate);
            }
            else if (person.getChuShengNianYue().length() == 8) {
                birthDate = DateUtils.parseDate(person.getChuShengNianYue(), "yyyyMMdd");
                ourDynObj.set("birthyear", birthDate);
            }
            else {
                ourDynObj.set("birthyear", null);
            }

            // 计算年龄
            if (birthDate != null) {
                // Age is the difference of calendar years only, so months and days are ignored;
                // birth year 1990 with current year 2020 gives 30.
                int nowYear = HRDateTimeUtils.getYear(new Date());
                int birthYear = HRDateTimeUtils.getYear(birthDate);
                ourDynObj.set("age", nowYear - birthYear);
            }
            else {
                // An unparseable birth value stores age 0 rather than leaving a stale age.
                ourDynObj.set("age", 0);
            }
        }

        if (HRStringUtils.isNotEmpty(person.getMinZu())) {
            long folkId = APP_EDI_FORM_OUTSIDER_DOMAIN_SERVICE.getFolkIdByName(person.getMinZu());
            ourDynObj.set("nation", folkId == 0L ? null : folkId);
        }
        else {
            ourDynObj.set("nation", null);
        }

        // getQuanRiZhiJiaoYu_XueLi is preferred; getZaiZhiJiaoYu_XueLi is used only when the first
        // is empty.
        String xueLi = person.getQuanRiZhiJiaoYu_XueLi();
        if (HRStringUtils.isEmpty(xueLi)) {
            xueLi = person.getZaiZhiJiaoYu_XueLi();
        }
        if (HRStringUtils.isEmpty(xueLi)) {
            ourDynObj.set("higedu", null);
        }
        else {
            long diplomaId = APP_EDI_FORM_OUTSIDER_DOMAIN_SERVICE.getDiplomaIdByName(xueLi);
            ourDynObj.set("higedu", diplomaId == 0L ? null : diplomaId);
        }

        // idcard comes from the parameter, not from the Person object.
        ourDynObj.set("idcard", idNumber);

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        // The list is taken from the lookup's show parameter, so adding to it narrows the rows the
        // F7 list shows.
        List<QFilter> filters = showParameter.getListFilterParameter().getQFilters();
        if (HRStringUtils.equals("org", name)) {
            // A null filter adds no restriction.
            QFilter userOrgFilter = APP_EDI_FORM_OUTSIDER_DOMAIN_SERVICE.getUserOrgFilter("id");
            LOG.info("org filter: {}", userOrgFilter);
            if (userOrgFilter != null) {
                filters.add(userOrgFilter);
            }
        }
        else if (HRStringUtils.equals("adminorg", name)) {
            // The admin-org filter is built for field belongadminorg of soebs_outerappediform
            // under the app id used for this form's rights check.
            QFilter filter = APP_EDI_FORM_OUTSIDER_DOMAIN_SERVICE.getUserAdminOrgF74View("soebs_outerappediform",
                    "belongadminorg", this.getView().getFormShowParameter().getCheckRightAppId());
            LOG.info("adminorg filter: {}", filter);
            if (filter != null) {
                filters.add(filter);
            }
        }

    }

}
