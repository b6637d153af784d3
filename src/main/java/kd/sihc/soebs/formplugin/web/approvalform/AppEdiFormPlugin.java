/*
 * Drives the view and edit page of an appointment/removal approval form record: it fills the page
 * from person data, switches between a read-only layout and an editing layout, validates and saves
 * edits, and hands off to preview, archive, export and update dialogs. Which layout is active is
 * recorded in the page cache under CACHE_ISPAGEEDIT ("0" view, "1" edit). afterDoOperation copies
 * that value into the show-parameter status after every operation. After binding and after each
 * save, the resume rows (conentryentity) and family rows (entryentity) are stored in the page
 * cache as Base64 snapshots. The resume and family update dialogs receive these snapshots, and
 * their close callbacks merge the returned rows back. Most dialog results and confirmations end by
 * invoking modificationdo, so the page returns to edit mode with its visibility rules applied
 * again.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.MutexHelper;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.Person;
import kd.sihc.soebs.business.application.cert.ISIHCCertApplicationService;
import kd.sihc.soebs.business.application.impl.cert.SIHCCertApplicationServiceImpl;
import kd.sihc.soebs.business.cadre.file.HspmIdentityServiceImpl;
import kd.sihc.soebs.business.domain.appointeditor.AppEdiFormCheckLicenseHelper;
import kd.sihc.soebs.business.domain.appointeditor.AppEdiRecordDomainService;
import kd.sihc.soebs.business.domain.appointeditor.AppointEdiFormHelper;
import kd.sihc.soebs.business.domain.approvalform.AppEdiFormDomainService;
import kd.sihc.soebs.business.formservice.AppEdiFormService;
import kd.sihc.soebs.business.infrastructure.client.IAssignmentWrapperService;
import kd.sihc.soebs.business.message.apiconsumer.helper.CadreInfoConsumerHelper;
import kd.sihc.soebs.business.queryservice.AppEdiRecQueryService;
import kd.sihc.soebs.business.queryservice.CadreFileQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.appointeditor.Experience;
import kd.sihc.soebs.common.constants.approvalform.AppEdiFormConstants;
import kd.sihc.soebs.common.util.DateUtils;
import kd.sihc.soebs.formplugin.web.cadrecv.CadreCVBillEdit;

/**
 * 任免审批表编辑页面插件
 */
@SuppressWarnings({"unchecked", "rawtypes", "deprecation"})
public final class AppEdiFormPlugin extends HRDataBaseEdit implements AppEdiFormConstants {

    private static final Log LOG = LogFactory.getLog(CadreCVBillEdit.class);
    private static final ISIHCCertApplicationService CERT_SERVICE = (ISIHCCertApplicationService) ServiceFactory
            .getService(SIHCCertApplicationServiceImpl.class);
    // Form-level service used throughout for permission checks, writing Person data into the page,
    // and building show parameters for the child pages this plugin opens.
    private static final AppEdiFormService APP_EDI_FORM_SERVICE = (AppEdiFormService) ServiceFactory
            .getService(AppEdiFormService.class);
    private static final AppEdiFormDomainService APP_EDI_FORM_DOMAIN_SERVICE = (AppEdiFormDomainService) ServiceFactory
            .getService(AppEdiFormDomainService.class);
    // Loads only the caption fields in preOpenForm; the save path uses the separate
    // hrBaseServiceHelper below for the same entity.
    private static final HRBaseServiceHelper APPEDIFORM_HELPER = HRBaseServiceHelper
            .create("soebs_appediform");
    private static final CadreFileQueryService CADRE_FILE_QUERY_SERVICE = (CadreFileQueryService) ServiceFactory
            .getService(CadreFileQueryService.class);
    // Operation keys that must pass a permission check in beforeDoOperation before their own case
    // runs; keys not listed here, such as changecadre, donothing_close or modifyinfo, skip that
    // check.
    private static final String[] OPERATE_KEY = {"modify", "modificationdo", "savedonothing",
            "saveplafilever", "viewplafilever", "previewdo", "plafiledo", "exportlrmx",
            "exportword"};
    // Used by the savedonothing branch to create or load the stored record and persist the page
    // data into it.
    private static final HRBaseServiceHelper hrBaseServiceHelper =
            HRBaseServiceHelper.create("soebs_appediform");

    /**
     * 注册事件监听者
     *
     * @param eventObject 事件
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // All three controls are handled in click(); each path first re-checks the stored record
        // through clickCheck.
        addClickListeners(new String[]{"labupdate", "labfamupdate", "resetconentry"});
    }

    /**
     * 页面打开之前
     *
     * @param args
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // The cast assumes the page is opened with a BillShowParameter. Forcing VIEW means every
        // open starts read-only, and edit mode is reached only through the modify or
        // modificationdo operations.
        BillShowParameter parameter = (BillShowParameter) args.getFormShowParameter();
        parameter.setStatus(OperationStatus.VIEW);
        Object resource = parameter.getCustomParam("resource");
        // For resource "1" the caption is built from the username custom parameter and no record
        // is loaded.
        if ("1".equals(resource)) {
            Object userName = parameter.getCustomParam("username");
            String caption = ResManager.loadKDString("%s的干部任免审批表"
                    , "AppEdiFormPlugin_0", "sihc-soebs-formplugin", String.valueOf(userName));
            parameter.setCaption(caption);
            return;
        }
        // Loads only the cadre file reference and stored name for the page's primary key. When
        // nothing is found, for example for an unsaved form, the default caption stays.
        DynamicObject appEdiFormDyn = APPEDIFORM_HELPER.loadOne("cadrefileid,username",
                new QFilter("id", "=", parameter.getPkId()).toArray());
        // 优先取干部档案中的人员姓名，否则取表单中的姓名
        if (appEdiFormDyn != null) {
            // The dotted path reads the employee name through the cadre file reference; an empty
            // result falls back to the name stored on the form itself.
            String name = appEdiFormDyn.getString("cadrefileid.employee.name");
            if (HRStringUtils.isNotEmpty(name)) {
                String caption = ResManager.loadKDString("%s的干部任免审批表"
                        , "AppEdiFormPlugin_0", "sihc-soebs-formplugin",
                        appEdiFormDyn.getString("cadrefileid.employee.name"));
                parameter.setCaption(caption);
            } else {
                name = appEdiFormDyn.getString("username");
                if (HRStringUtils.isNotEmpty(name)) {
                    String caption = ResManager.loadKDString("%s的干部任免审批表"
                            , "AppEdiFormPlugin_0", "sihc-soebs-formplugin", name);
                    parameter.setCaption(caption);
                }
            }
        }
    }

    /**
     * 新增后
     *
     * @param eventObject 事件
     */
    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String personList = (String) formShowParameter.getCustomParam("param_personlist");
        LOG.info("AppEdiFormPlugin.afterCreateNewData");
        if (personList != null) {
            LOG.info("AppEdiFormPlugin.afterCreateNewData personList is null");
            // With a person list, bar_modify is hidden and bar_modification is remembered under
            // BAR_MODIFIY. setViewPageBtnField shows whichever button that cache key names.
            // beforeBindData stores the opposite pair when no person list is passed.
            this.getView().setVisible(Boolean.FALSE, new String[]{"bar_modify"});
            this.getView().getPageCache().put("BAR_MODIFIY", "bar_modification");
            // The custom parameter is a JSON array of Person objects; an empty array leaves the
            // new form without person values.
            List<Person> personObject = JSON
                    .parseArray(personList, Person.class);
            Object employeeObj = formShowParameter.getCustomParam("employeeid");
            Object resource = formShowParameter.getCustomParam("resource");
            this.getView().getModel().setValue("resource", resource);
            Object billId = formShowParameter.getCustomParam("billid");
            // billid is stored only when resource is "1"; a missing billid becomes 0.
            if (resource != null && "1".equals(resource.toString())) {
                this.getView().getModel()
                        .setValue("billid", billId != null ? Long.parseLong(billId.toString()) : 0L);
            }
            // A missing employeeid custom parameter is passed on as 0.
            APP_EDI_FORM_SERVICE.setPageHideFieldInfo(this.getView(), employeeObj != null
                    ? Long.parseLong(employeeObj.toString()) : 0L);
            // Only the first Person is written into the page, even when the list holds several.
            if (personObject.size() > 0) {
                // 只处理单人的场景
                APP_EDI_FORM_SERVICE.setAppEdiFormValue(this.getView(), personObject.get(0));
            }
        }
    }

    /**
     * 动态对象数据绑定前事件。本事件可执行来改变界面数据
     *
     * @param eventObject
     */
    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // Runs first so every bind starts in the read-only layout and CACHE_ISPAGEEDIT is reset to
        // "0".
        setViewPageBtnField();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String personList = (String) formShowParameter.getCustomParam("param_personlist");
        LOG.info("beforeBindData personList： {}", personList);
        String resource = this.getModel().getDataEntity().getString("resource");
        long appRemId = this.getModel().getDataEntity().getLong("billid");
        LOG.info("AppEdiFormPlugin.beforeBind appRemId： {}", appRemId);

        // Looks up the effective appointment/removal record for the form's billid; for forms
        // without one the lookup runs with 0.
        DynamicObject[] appRemEffective = new AppEdiRecordDomainService()
                .getAppRemEffective(Lists.newArrayList(appRemId));
        // Three refresh paths are used. With resource "1" and an effective record, or for an
        // outsider form, the Person is rebuilt from the form's own data entity. Otherwise, when no
        // person list was passed, it is rebuilt from the employee and global person ids.
        if (HRStringUtils.equals("1", resource) && ArrayUtils.isNotEmpty(appRemEffective)) {
            List<Person> curAppEdiObjPersonList = AppointEdiFormHelper
                    .genPersonObjectByDyn(
                            Lists.newArrayList(this.getModel().getDataEntity(true)), "1");
            APP_EDI_FORM_SERVICE
                    .setRealTimeAppEdiFormValue(this.getView(), curAppEdiObjPersonList.get(0));
            LOG.info("beforeBindData resource： {}", resource);
        } else if (outsider()) {
            LOG.info("AppEdiFormPlugin.beforeBindData outsider");
            List<Person> curAppEdiObjPersonList = AppointEdiFormHelper
                    .genPersonObjectByDyn(
                            Lists.newArrayList(this.getModel().getDataEntity(true)), "1");
            APP_EDI_FORM_SERVICE
                    .setRealTimeAppEdiFormValue(this.getView(), curAppEdiObjPersonList.get(0));
        } else if (personList == null) {
            LOG.info("AppEdiFormPlugin.beforeBindData personList == null");
            this.getView().setVisible(Boolean.FALSE, new String[]{"bar_modification"});
            this.getView().getPageCache().put("BAR_MODIFIY", "bar_modify");
            DynamicObject dataEntity = this.getView().getModel().getDataEntity(true);
            List<Map<String, Object>> personParam = Lists.newArrayListWithExpectedSize(16);
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
            // Ids of 0 mean the reference is unset and are passed to the helper as null.
            map.put("globalpersonid", dataEntity.getLong("employee.globalperson.id") == 0 ? null
                    : dataEntity.getLong("employee.globalperson.id"));
            LOG.info("beforeBindData personid： {}"
                    , dataEntity.getLong("employee.globalperson.id"));
            map.put("employeeid", dataEntity.getLong("employee.id") == 0 ? null
                    : dataEntity.getLong("employee.id"));
            map.put("resource", dataEntity.getString("resource"));
            personParam.add(map);
            List<Person> personObject = AppointEdiFormHelper.getPersonObject(personParam);
            if (personObject.size() > 0) {
                String isEdit = this.getView().getModel().getDataEntity()
                        .getString("isedit");
                // 已编辑过的表单沿用页面中的计算年龄时间、填表时间
                Person person = personObject.get(0);
                // isedit is set to "1" by a successful savedonothing. Once the form has been
                // edited, the age-calculation date and fill-in date saved with it win over freshly
                // derived values.
                if ("1".equals(isEdit)) {
                    person.setJiSuanNianLingShiJian(this.getView().getModel()
                            .getDataEntity().getString("calagetime"));
                    person.setTianBiaoShiJian(this.getView().getModel().getDataEntity()
                            .getString("writedate"));
                }
                // Re-reads the stored record for this person, resource and bill, so user overrides
                // can be re-applied after the Person is rebuilt.
                AppEdiRecQueryService app_edi_rec_query_service = new AppEdiRecQueryService();
                DynamicObject appEdiDynObj = app_edi_rec_query_service
                        .queryAppSPB(dataEntity.getLong("employee.globalperson.id")
                                , resource, appRemId);
                if(appEdiDynObj != null){
                    // modfieldjson lists fields the user changed, as maintained by
                    // setModJsonField. Each listed field is copied back from the stored record, so
                    // the system values written below do not overwrite manual edits.
                    String modJson = this.getView().getModel().getDataEntity(true)
                            .getString("modfieldjson");
                    if(modJson.contains("gender"))
                        this.getView().getModel().setValue("gender", appEdiDynObj.getString("gender"));
                    if(modJson.contains("heacondition"))
                        this.getView().getModel().setValue("heacondition", appEdiDynObj.getString("heacondition"));
                    if(modJson.contains("proprofession"))
                        this.getView().getModel().setValue("proprofession", appEdiDynObj.getString("proprofession"));
                    if(modJson.contains("rewandpun"))
                        this.getView().getModel().setValue("rewandpun", appEdiDynObj.getString("rewandpun"));
                    if(modJson.contains("assreasons"))
                        this.getView().getModel().setValue("assreasons", appEdiDynObj.getString("assreasons"));
                    if(modJson.contains("idcard"))
                        this.getView().getModel().setValue("idcard", appEdiDynObj.getString("idcard"));
                    if(modJson.contains("joinpartydate"))
                        this.getView().getModel().setValue("joinpartydate", appEdiDynObj.getString("joinpartydate"));
                }
                // Writes the Person, including the preserved dates, into the page.
                APP_EDI_FORM_SERVICE.setRealTimeAppEdiFormValue(this.getView(), person);
            }
        }
        // 干部任免信息页面UI适配
        APP_EDI_FORM_SERVICE.setEditFamEntity(this.getView());
        //输出简历页面
        setResViewEntity();
        // 家庭成员表体至少保留10行
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
        // Keeps at least 10 family rows. For example, 3 existing rows get 7 blank rows added, 12
        // rows get none, and an empty entry gets 10.
        if (entryEntity == null || entryEntity.size() == 0) {
            getModel().batchCreateNewEntryRow("entryentity", 10);
        } else {
            int size = entryEntity.size();
            if (size < 10) {
                getModel().batchCreateNewEntryRow("entryentity", 10 - size);
            }
        }
        APP_EDI_FORM_SERVICE.getResIsUpdate(this.getView());
        APP_EDI_FORM_SERVICE.getFamIsUpdate(this.getView());

        // close_know is set to "1" by closedCallBack when the dialog from checkResEntryException
        // closes. When the flag is present it is removed and the check is skipped for this bind;
        // otherwise the check runs again with that callback.
        String knowPage = this.getView().getPageCache().get("close_know");
        if (knowPage != null && HRStringUtils.equals("1", knowPage)) {
            this.getView().getPageCache().remove("close_know");
        } else {
            CloseCallBack closeCallBack = new CloseCallBack(this, "close_know");
            APP_EDI_FORM_SERVICE.checkResEntryException(this.getView(), closeCallBack);
        }
        // Outsider forms never show the resume/family update controls or the reset button,
        // whatever the earlier steps set.
        if (outsider()) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"bar_modification", "labupdate",
                    "labconupdflag", "famupdbtnflex", "resetconentry"});
        }
    }

    /**
     * 动态对象数据绑定后事件。本事件可执行来修改界面
     *
     * @param e
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Visibility is decided before the snapshots are taken;
        // setVisibleAndEnableForCadreAndProcess may read an older conentryCache through
        // isHaveDataForUpdateRes.
        setVisibleAndEnableForCadreAndProcess();
        setPageInfoCache();
    }


    // Stores Base64 snapshots of the resume and family rows plus the resume row count. The update
    // dialogs receive these snapshots, and the closed_update callback uses dataRowNumFlag to
    // decide which resume rows to delete. Empty collections are stored as null, and the count is
    // stored as "0".
    private void setPageInfoCache() {
        DynamicObjectCollection conDynObjColl =
                this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("conentryentity");
        if (conDynObjColl.size() > 0) {
            // 存储缓存
            this.getView().getPageCache().put("dataRowNumFlag", String.valueOf(conDynObjColl.size()));
            this.getView().getPageCache().put("conentryCache",
                    SerializationUtils.serializeToBase64(conDynObjColl));
        } else {
            // 存储缓存
            this.getView().getPageCache().put("conentryCache", null);
            this.getView().getPageCache().put("dataRowNumFlag", "0");
        }
        //家庭、社会关系
        DynamicObjectCollection familyDOC =
                this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        if (familyDOC.size() > 0) {
            // 存储缓存
            this.getView().getPageCache().put("familyDOCCache",
                    SerializationUtils.serializeToBase64(familyDOC));
        } else {
            this.getView().getPageCache().put("familyDOCCache", null);
        }
    }

    // Rebuilds the family snapshot stored by setPageInfoCache; returns null when no snapshot is
    // cached.
    private DynamicObjectCollection getfamilyDOCByCache() {
        DynamicObjectCollection dynObjColl = null;
        String familyDOCCache = this.getView().getPageCache().get("familyDOCCache");
        // 判断家庭成员缓存是否为空
        if (familyDOCCache != null) {
            dynObjColl = (DynamicObjectCollection) SerializationUtils
                    .deSerializeFromBase64(familyDOCCache);
        }
        return dynObjColl;
    }

    // Applies layered visibility rules for the toolbar, update labels and resume cards. Later
    // blocks override earlier ones, so the order of the blocks matters. resource and persource are
    // read from the data entity, not from the show parameter.
    private void setVisibleAndEnableForCadreAndProcess() {
        String resource = this.getModel().getDataEntity().getString("resource");
        LOG.info("setVisibleAndEnableForCadreAndProcess resource is : {}", resource);
        String persource = this.getModel().getDataEntity().getString("persource");
        LOG.info("setVisibleAndEnableForCadreAndProcess persource is : {}", persource);
        String datastatus = this.getModel().getDataEntity().getString("datastatus");
        LOG.info("setVisibleAndEnableForCadreAndProcess datastatus is : {}", datastatus);
        String appremstatus = this.getModel().getDataEntity().getString("appremstatus");
        LOG.info("setVisibleAndEnableForCadreAndProcess appremstatus is : {}", appremstatus);
        if (HRStringUtils.equals(resource, "1") && HRStringUtils.equals(persource, "0")) {
            long appRemBillId = this.getModel().getDataEntity().getLong("billid");
            LOG.info("setVisibleAndEnableForCadreAndProcess appRemBillId is : {}"
                    , appRemBillId);
            // For resource "1" with persource "0", the bill's validstatus decides. Any value other
            // than "1" or "2" (including "" when the bill or status is missing) keeps bar_modify
            // visible and shows modifyinfoflex only when an effective cadre file exists. "1" or
            // "2" hides every editing control.
            AppEdiRecordDomainService service = new AppEdiRecordDomainService();
            DynamicObject appRemBillDO = service
                    .getAppRemInfo(appRemBillId);
            String validstatusStr = "";
            if (appRemBillDO != null && !HRObjectUtils
                    .isEmpty(appRemBillDO.get("validstatus"))) {
                validstatusStr = appRemBillDO.getString("validstatus");
            }
            LOG.info("setVisibleAndEnableForCadreAndProcess validstatus is : {}", validstatusStr);
            LOG.info("setVisibleAndEnableForCadreAndProcess cadrefileid 1");
            //如果有干部档案
            Long globalpersonId = this.getModel().getDataEntity().getLong("employee.globalperson.id");
            DynamicObject cadreFile = CadreInfoConsumerHelper.getCadreByPersonGlobalPersonId(globalpersonId);
            boolean isHaveCadreFileEffect = CadreInfoConsumerHelper.isHaveCadreFileInEffect(cadreFile);
            LOG.info("setVisibleAndEnableForCadreAndProcess isHaveCadreFileEffect is : {}", isHaveCadreFileEffect);
            //--如果任免生效或者完结
            if (!validstatusStr.equals("1") && !validstatusStr.equals("2")) {
                if (!isHaveCadreFileEffect) {
                    this.getView().setVisible(Boolean.FALSE, new String[]{"modifyinfoflex"});
                    LOG.info("setVisibleAndEnableForCadreAndProcess cadrefileid 4");
                } else
                {
                    this.getView().setVisible(Boolean.TRUE, new String[]{"modifyinfoflex"});
                    LOG.info("setVisibleAndEnableForCadreAndProcess cadrefileid 5");
                }
                this.getView().setVisible(Boolean.TRUE, new String[]{"bar_modify"});
                LOG.info("setVisibleAndEnableForCadreAndProcess cadrefileid 3");
            } else {
                this.getView().setVisible(Boolean.FALSE,
                        new String[]{"bar_modification", "bar_modify", "bar_plafile", "labupdate",
                                "labconupdflag", "famupdbtnflex", "resetconentry"});
                this.getView().setVisible(Boolean.FALSE, new String[]{"modifyinfoflex"});
                LOG.info("setVisibleAndEnableForCadreAndProcess cadrefileid 2");
            }
        } else if (HRStringUtils.equals(resource, "1") && HRStringUtils.equals(persource, "1")) {
            // Outsider forms under resource "1" use the same validstatus rule but never show
            // modifyinfoflex.
            long appRemBillId = this.getModel().getDataEntity().getLong("billid");
            LOG.info("setVisibleAndEnableForCadreAndProcess appRemBillId is : {}"
                    , appRemBillId);
            AppEdiRecordDomainService service = new AppEdiRecordDomainService();
            DynamicObject appRemBillDO = service
                    .getAppRemInfo(appRemBillId);
            String validstatusStr = "";
            if (appRemBillDO != null && !HRObjectUtils
                    .isEmpty(appRemBillDO.get("validstatus"))) {
                validstatusStr = appRemBillDO.getString("validstatus");
            }
            LOG.info("setVisibleAndEnableForCadreAndProcess validstatus is : {}", validstatusStr);
            this.getView().setVisible(Boolean.FALSE, new String[]{"modifyinfoflex"});
            if (!validstatusStr.equals("1") && !validstatusStr.equals("2")) {
                this.getView().setVisible(Boolean.TRUE, new String[]{"bar_modify"});
            } else {
                this.getView().setVisible(Boolean.FALSE,
                        new String[]{"bar_modification", "bar_modify", "bar_plafile", "labupdate",
                                "labconupdflag", "famupdbtnflex", "resetconentry"});
            }
        } else if (HRStringUtils.equals(resource, "0")) {
            // For resource "0", the update labels appear only when the system resume differs from
            // the page or cached resume.
            this.getView().setVisible(isHaveDataForUpdateRes(),
                    new String[] {"labupdate", "labconupdflag"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"resetconentry"});
        }
        if (this.getView().getFormShowParameter().getStatus() == OperationStatus.VIEW
                && HRStringUtils.equals(resource, "2")) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"resetconentry"});
        }
        // && binds tighter than ||, so this reads as resource "0", or resource "1" with persource
        // not "1". For example, resource "1" with persource "0" enters; resource "2" goes to the
        // EDIT-only branch.
        if (HRStringUtils.equals(resource, "0")
                || HRStringUtils.equals(resource, "1") && !HRStringUtils
                .equals(persource, "1")) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"vectorap"});
            this.getView().setVisible(getView().getFormShowParameter().getStatus() == OperationStatus.EDIT,
                    new String[]{"labadd"});
            CardEntry cardEntry = (CardEntry) this.getControl("conentryentity");
            // Loops over the rows the card entry currently holds: contype is hidden and both date
            // fields are editable on each card.
            int length = cardEntry.getEntryData().getDataEntitys().length;
            for (int row = 0; row < length; row++) {
                cardEntry.setChildVisible(false, row, new String[]{"contype"});
                cardEntry.setChildEnable(true, row, new String[]{"constartdate", "conenddate"});
            }
        } else if (this.getView().getFormShowParameter().getStatus() == OperationStatus.EDIT) {
            // Reached for resource values such as "2", and for outsider forms, only while the page
            // is in EDIT status.
            this.getView().setVisible(Boolean.TRUE, new String[]{"vectorap"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"labadd"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"resetconentry"});
        }
        if (HRStringUtils.equals(resource, "1") && HRStringUtils.equals(persource, "1")) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"resetconentry"});
        }

        // checkIsShowConentryLable can hide the update labels even after the resource "0" block
        // showed them.
        if (!checkIsShowConentryLable()) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"labupdate", "labconupdflag"});
        }

        // Resource "1" with datastatus "0" hides every editing control, overriding all earlier
        // blocks except the outsider EDIT block below.
        if (HRStringUtils.equals(resource, "1") && HRStringUtils.equals(datastatus, "0")) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"bar_modification",  "bar_modify",
                    "bar_plafile", "labupdate", "labconupdflag", "famupdbtnflex", "resetconentry"});
        }

        // Comes last so outsider forms in edit mode always get the add controls back, whatever the
        // earlier rules set.
        if (HRStringUtils.equals(resource, "1") && HRStringUtils.equals(persource, "1")
                && this.getView().getFormShowParameter().getStatus() == OperationStatus.EDIT) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"vectorap"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"labadd"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"resetconentry"});
        }
    }

    /**
     * 是否显示简历框中的更新提示框
     */
    private boolean checkIsShowConentryLable(){
        // Returns true only when the employee has system resume entries and comparing them with
        // the page rows yields at least one entry.
        boolean res = false;
        DynamicObject dataEntity  = this.getView().getModel().getDataEntity(true);
        DynamicObjectCollection conDynObjColl = dataEntity.getDynamicObjectCollection("conentryentity");
        List<Experience> oldExp = AppointEdiFormHelper
                .getResumeExpListNoHandle(dataEntity.getLong("employee.id"));
        if(oldExp.size() > 0) {
            List<Experience> newExp = new ArrayList<>(conDynObjColl.size());
            for (DynamicObject resDynObj: conDynObjColl) {
                Experience experience = new Experience();
                // Page dates become "yyyy.MM" strings to match the system list, for example
                // 2019-03-15 becomes "2019.03". A missing date becomes "".
                experience.setStartDateTime(resDynObj.get("constartdate") != null
                        ? DateUtils.getLocalDateStr(resDynObj.getDate("constartdate"), "yyyy.MM") : "");
                experience.setEndDateTime(resDynObj.get("conenddate") != null
                        ? DateUtils.getLocalDateStr(resDynObj.getDate("conenddate"), "yyyy.MM") : "");
                experience.setSinExperience(resDynObj.getString("concontent"));
                experience.setConType(resDynObj.getString("contype"));
                // Every page entry gets the same id "1" before the comparison.
                experience.setId("1");
                newExp.add(experience);
            }
            List<Experience> experiences = AppointEdiFormHelper.comResumeExpList(oldExp, newExp);
            if(experiences.size() > 0){
                res = true;
            }
        }
        return res;
    }
    /**
     * 点击事件
     */
    @Override
    public void click(EventObject evt) {
        // Each branch starts with clickCheck, which stops the action when the stored record's
        // status has changed since the page loaded.
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        if ("resetconentry".equals(key)) {
            if (!clickCheck()) {
                return;
            }
            // The answer is handled in confirmCallBack under the callback id resetCallBack.
            this.getView().showConfirm(ResManager.loadKDString("重置会清除页面数据，重新获取系统中的教育经历、前工作经历和任职经历并显示，确认重置吗?"
                    , "AppEditFormPlugin_0", "sihc-soebs-formplugin",new Object[0])
                    , MessageBoxOptions.OKCancel, new ConfirmCallBackListener("resetCallBack", this));
        } else if ("labupdate".equals(key)) {
            if (!clickCheck()) {
                return;
            }
            // checkPermission returns a message when modify is denied; an empty result means the
            // action may proceed.
            String errorMsg = APP_EDI_FORM_SERVICE.checkPermission("modify", this.getView());
            if (HRStringUtils.isNotEmpty(errorMsg)) {
                this.getView().showErrorNotification(errorMsg);
                return;
            }
            Map<String, Object> map = new HashMap<>(1);
            // Passes the resume snapshot from setPageInfoCache, which is null when the page had no
            // resume rows, together with the employee id.
            map.put("param_dataflag", this.getView().getPageCache().get("conentryCache"));
            map.put("param_employeeid", this.getView().getModel().getDataEntity()
                    .get("employee.id"));
            String resumeUpdateMaxDate = this.getPageCache().get("resumeUpdateMaxDate");
            // The assert runs only when JVM assertions are enabled; otherwise the cached value is
            // passed on as it is, even when empty.
            assert HRStringUtils.isNotEmpty(resumeUpdateMaxDate);
            map.put("resumeUpdateMaxDate", resumeUpdateMaxDate);
            LOG.info("click employee.id: {}", this.getView().getModel().getDataEntity()
                    .get("employee.id"));
            // The dialog's returned rows are merged in closedCallBack under closed_update.
            CloseCallBack closeCallBack = new CloseCallBack(this, "closed_update");
            FormShowParameter parameter = APP_EDI_FORM_SERVICE.showFormParamPage("soebs_appediresupdate",
                    closeCallBack, map);
            this.getView().showForm(parameter);
        } else if ("labfamupdate".equals(key)) {
            if (!clickCheck()) {
                return;
            }
            String errorMsg = APP_EDI_FORM_SERVICE.checkPermission("modify", this.getView());
            if (HRStringUtils.isNotEmpty(errorMsg)) {
                this.getView().showErrorNotification(errorMsg);
                return;
            }
            // The family dialog receives the family snapshot, the cached family member value and
            // the record's modify time as "yyyy-MM-dd HH:mm:ss". When the record has no modify
            // time, the current time is sent.
            Map<String, Object> map = new HashMap<>(1);
            map.put("param_dataflag", this.getView().getPageCache().get("familyDOCCache"));
            map.put("param_fammem",
                    this.getView().getPageCache().get("cache_fammem"));
            Date date = this.getView().getModel().getDataEntity(true)
                    .getDate("modifytime");
            String modifytime = HRDateTimeUtils.format((date != null ? date : new Date())
                    , "yyyy-MM-dd HH:mm:ss");
            map.put("param_modifytime", modifytime);
            CloseCallBack closeCallBack = new CloseCallBack(this, "closed_famupdate");
            FormShowParameter parameter = APP_EDI_FORM_SERVICE.showFormParamPage("soebs_appedifamupdate",
                    closeCallBack, map);
            this.getView().showForm(parameter);
        }
    }

    /**
     * 校验任免生效状态及数据状态是否已变化
     */
    private boolean clickCheck(){
        // Re-reads the stored record by id instead of trusting the page, so a status change made
        // elsewhere is caught. Returns false after showing a tip, and callers cancel their action.
        boolean res = true;
        String resource = this.getModel().getDataEntity().getString("resource");
        Long id = this.getModel().getDataEntity().getLong("id");
        AppEdiRecQueryService app_edi_rec_query_service = new AppEdiRecQueryService();
        DynamicObject appEdiRec = app_edi_rec_query_service
                .queryAppEdiRec(id);
        String datastatus = appEdiRec.getString("datastatus");
        String appremStatus = appEdiRec.getString("appremstatus");
        // When appremstatus is set and resource is "1", only the bill's validstatus is checked and
        // the datastatus branch is skipped. Example: resource "1", appremstatus null, datastatus
        // "0" returns false through the second branch.
        if (appremStatus != null && HRStringUtils.equals(resource, "1")) {
            long appRemBillId = appEdiRec.getLong("billid");
            LOG.info("clickCheck appRemBillId is : {}", appRemBillId);
            AppEdiRecordDomainService service = new AppEdiRecordDomainService();
            DynamicObject appRemBillDO = service
                    .getAppRemInfo(appRemBillId);
            String validstatus = "";
            if (appRemBillDO != null && !HRObjectUtils
                    .isEmpty(appRemBillDO.get("validstatus"))) {
                validstatus = appRemBillDO.getString("validstatus");
            }
            // validstatus "1" or "2" blocks the action; "" (bill or status missing) lets it
            // through.
            if (validstatus.equals("1") || validstatus.equals("2")) {
                this.getView().showTipNotification(ResManager
                        .loadKDString("任免生效状态发生变化，请刷新页面。"
                                , "AppEdiFormPlugin_34", "sihc-soebs-formplugin",new Object[0]));
                res = false;
            }
        } else if (HRStringUtils.equals(resource, "1") && HRStringUtils.equals(datastatus, "0")) {
            this.getView().showTipNotification(ResManager
                    .loadKDString("数据状态发生变化，请刷新页面。"
                            , "AppEdiFormPlugin_35", "sihc-soebs-formplugin",new Object[0]));
            res = false;
        }
        return res;
    }

    /**
     * 对话框点击关闭回调事件
     *
     * @param messageBoxClosedEvent
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Only a "yes" answer acts; any other answer leaves the page unchanged.
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if ("resetCallBack".equals(callBackId) && "yes"
                .equalsIgnoreCase(messageBoxClosedEvent.getResultValue())) {
            // The modify permission is checked again, since it may have changed while the
            // confirmation was open.
            String errorMsg = APP_EDI_FORM_SERVICE.checkPermission("modify", this.getView());
            if (HRStringUtils.isNotEmpty(errorMsg)) {
                this.getView().showErrorNotification(errorMsg);
                return;
            }

            // -- 简历重置
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            // System experiences are loaded only when the page was not opened with a person list.
            // Otherwise oldExp stays empty, so deleting the rows below leaves the resume empty.
            String personList = (String) formShowParameter.getCustomParam("param_personlist");
            List<Experience> oldExp = new ArrayList<>(1);

            // 获取工作信息
            if (personList == null) {
                DynamicObject dataEntity = this.getView().getModel().getDataEntity(true);
                Long employeeId = dataEntity.getLong("employee.id");
                if (employeeId != null) {
                    oldExp = AppointEdiFormHelper.getResumeExpList(employeeId);
                }
            }

            // 清除现有数据，进行数据重置
            this.getView().getModel().deleteEntryData("conentryentity");

            // oldExp进行遍历，拼装成TableValueSetter
            for (Experience exp : oldExp) {
                TableValueSetter fieldInfo = new TableValueSetter();
                // "yyyy.MM" strings are parsed back into dates for the card fields; empty strings
                // become null.
                fieldInfo.addField("constartdate",
                        HRStringUtils.isEmpty(exp.getStartDateTime()) ? null : DateUtils
                                .parseDate(exp.getStartDateTime(), "yyyy.MM"));
                fieldInfo.addField("conenddate",
                        HRStringUtils.isEmpty(exp.getEndDateTime()) ? null : DateUtils
                                .parseDate(exp.getEndDateTime(), "yyyy.MM"));
                fieldInfo.addField("concontent", exp.getSinExperience());
                fieldInfo.addField("contype", exp.getConType());
                ((AbstractFormDataModel) this.getModel())
                        .batchCreateNewEntryRow("conentryentity", fieldInfo);
            }
            // After the rows are replaced, modificationdo returns the page to edit mode and the
            // visibility rules are applied again for the new rows.
            this.getView().updateView("conentryentity");
            this.getView().invokeOperation("modificationdo");
            setVisibleAndEnableForCadreAndProcess();
        } else if ("checkResDateCallBack".equals(callBackId) && "yes"
                .equalsIgnoreCase(messageBoxClosedEvent.getResultValue())) {
            // The custom value is the operation key that checkResDateNeighborAndConfirm passed to
            // showConfirm. Re-invoking that operation with confirmYes makes saveCheck skip the ID
            // card and adjacent-date checks.
            String opKey = messageBoxClosedEvent.getCustomVaule();
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("confirmYes", "yes");
            this.getView().invokeOperation(opKey, operateOption);
        }

    }

    /**
     * 自定义菜单编写
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Runs the permission gate for OPERATE_KEY operations, then per-operation validation and
        // side effects. Setting cancel stops the operation, so afterDoOperation then does not see
        // a success for it.
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        OperateOption operateOption = operate.getOption();
        // A formId of "soebs_appediformview" selects the permission check by record id and the
        // show parameter's check-right app id; other pages use the view-based check.
        String appointingFormParam =
                (String) getView().getFormShowParameter().getCustomParam("formId");
        boolean isAppointingForm = "soebs_appediformview".equals(appointingFormParam);
        LOG.info("AppEdiFormPlugin.beforeDoOperation.appointingFormParam: {}, "
                        + "operateKey: {}, isAppointingForm: {}",
                new Object[]{appointingFormParam, operateKey, isAppointingForm});
        if (Arrays.asList(OPERATE_KEY).contains(operateKey)) {
            String errorMsg;
            if (isAppointingForm) {
                FormOperate formOperate = (FormOperate) args.getSource();
                long pkId = this.getModel().getDataEntity().getLong("id");
                errorMsg = APP_EDI_FORM_SERVICE.checkPermission(formOperate,
                        operateKey, pkId, getView().getFormShowParameter().getCheckRightAppId());
                LOG.info("AppEdiFormPlugin.beforeDoOperation.errorMsg1: {}", errorMsg);
            } else {
                // formtype "1" is set on the show parameter before the view-based permission check
                // runs.
                this.getView().getFormShowParameter().setCustomParam("formtype", "1");
                errorMsg = APP_EDI_FORM_SERVICE.checkPermission(operateKey, this.getView());
                LOG.info("AppEdiFormPlugin.beforeDoOperation.errorMsg2: {}", errorMsg);
            }
            if (HRStringUtils.isNotEmpty(errorMsg)) {
                this.getView().showErrorNotification(errorMsg);
                args.setCancel(true);
                return;
            }
        }
        switch (operateKey) {
            case "changecadre": {
                // Forwards changecadre to the parent view and pushes the parent's pending actions
                // to the client.
                this.getView().getParentView().invokeOperation("changecadre");
                this.getView().sendFormAction(this.getView().getParentView());
                break;
            }
            case "changeapproval": {
                // Wraps the refresh in a loading mask.
                this.getView().showLoading(new LocaleString(""));
                this.getView().invokeOperation("refresh");
                this.getView().hideLoading();
                break;
            }
            case "modificationdo":
            case "modify": {
                if (!clickCheck()) {
                    args.setCancel(true);
                    return;
                }
                //操作标识保存其他表单打开行为
                this.getView().getPageCache().put("isSavePlaFileBack", "0");
                // isSavePlaFileBack "0" means a later save runs the full set of checks in
                // saveCheck.
                break;
            }
            case "savedonothing": {
                if (!clickCheck()) {
                    args.setCancel(true);
                    return;
                }
                // saveCheck returns true when the save must be cancelled.
                if (saveCheck(operateKey, operateOption)) {
                    args.setCancel(true);
                    return;
                }
                //保存修改标识
                this.getModel().setValue("datavertype", "1");
                this.getModel().setValue("isedit", "1");
                this.getModel().setValue("status", "A");
                APP_EDI_FORM_SERVICE.setDateEduDegResHideValue(this.getView());
                // Switches the layout back to view mode before the data is persisted.
                setViewPageBtnField();
                DynamicObject dataEntityDynObj = this.getView().getModel().getDataEntity(true);
                long id = dataEntityDynObj.getLong("id");
                DynamicObject appEdiDynObj = null;
                LOG.info("beforeDoOperation appEdiDynObj id: {}", id);
                // An id of 0 means the form has never been saved, so an empty object is created;
                // otherwise the stored record is loaded and overwritten.
                if (id == 0) {
                    appEdiDynObj = hrBaseServiceHelper.generateEmptyDynamicObject();
                } else {
                    QFilter filter = new QFilter("id", "=", id);
                    appEdiDynObj = hrBaseServiceHelper.loadDynamicObject(filter.toArray());
                }
                // resource is read from the show parameter here, not from the data entity.
                String resource = (String) this.getView().getFormShowParameter().getCustomParam("resource");
                //外部生成的任免审批表 perSource==1
                if (outsider()) {
                    // Outsider forms copy every page field except id into the stored object.
                    HRDynamicObjectUtils.copy(dataEntityDynObj, appEdiDynObj, Sets.newHashSet("id"));
                    hrBaseServiceHelper.saveOne(appEdiDynObj);
                } else {
                    List<String> ignoreKeys;
                    // Listed keys are left out of the copy, so the stored record keeps its own
                    // values for them; the page's values for these fields are not saved.
                    if (isAppointingForm) {
                        ignoreKeys = Arrays.asList("id", "nativeplace",
                                "birthplace", "fulltimedu", "fulltimedegr", "fullschooledu",
                                "fullschooldegr", "inserviceedu", "inserviceedr",
                                "inschooledu", "inschooledr");
                        HRDynamicObjectUtils.copy(dataEntityDynObj, appEdiDynObj,
                                new HashSet<>(ignoreKeys));
                        hrBaseServiceHelper.save(new DynamicObject[]{appEdiDynObj});
                    } else {
                        // Resource "2" saves the page's own data entity directly.
                        if (HRStringUtils.equals("2", resource)) {
                            hrBaseServiceHelper.saveOne(dataEntityDynObj);
                        } else {
                            // Other resources leave out a wider set of person fields, such as
                            // name, birth date and nation.
                            ignoreKeys = Arrays
                                    .asList("id", "username", "birthdate", "nation",
                                            "nativeplace", "birthplace", "fulltimedu",
                                            "fulltimedegr", "fullschooledu",
                                            "fullschooldegr", "inserviceedu",
                                            "inserviceedr", "inschooledu", "inschooledr",
                                            "specialty");
                            HRDynamicObjectUtils.copy(dataEntityDynObj, appEdiDynObj,
                                    new HashSet<>(ignoreKeys));
                            hrBaseServiceHelper.save(new DynamicObject[]{appEdiDynObj});
                        }
                    }
                }
                break;
            }
            // Validates like savedonothing, then opens the archive dialog. Its result comes back
            // under closedsaveplafile and is handled by handleSavePlaFile, which saves and
            // archives.
            case "saveplafilever": {
                if (!clickCheck()) {
                    args.setCancel(true);
                    return;
                }
                if (saveCheck(operateKey, operateOption)) {
                    args.setCancel(true);
                    return;
                }
                CloseCallBack closeCallBack = new CloseCallBack(this, "closedsaveplafile");
                Map<String, Object> savePlaMap = new HashMap<>(1);
                FormShowParameter saveFormShowParameter = APP_EDI_FORM_SERVICE.showFormParamPage(
                        "soebs_appediplafile", closeCallBack, savePlaMap);
                saveFormShowParameter.setCustomParam("check_perm", "1");
                this.setPermParams(saveFormShowParameter);
                // The "1" flag makes the save triggered after the archive dialog skip the ID card
                // and adjacent-date checks in saveCheck.
                this.getView().getPageCache().put("isSavePlaFileBack", "1");
                this.getView().showForm(saveFormShowParameter);
                break;
            }
            case "viewplafilever": {
                ListShowParameter listShowParameter;
                String resource = getModel().getDataEntity().getString("resource");
                // Resource "2" also needs query permission and opens the outer version list; other
                // resources open the standard version list.
                if (HRStringUtils.equals("2", resource)) {
                    String errorMsg = APP_EDI_FORM_SERVICE.checkPermission("query", this.getView());
                    if (HRStringUtils.isNotEmpty(errorMsg)) {
                        this.getView().showErrorNotification(errorMsg);
                        args.setCancel(true);
                        return;
                    }
                    listShowParameter = APP_EDI_FORM_SERVICE.showListFormParamPage(
                            "soebs_outerappfileversion", this.getView());
                } else {
                    listShowParameter = APP_EDI_FORM_SERVICE.showListFormParamPage(
                            "soebs_appfileversion", this.getView());
                }
                // page_resource is passed through from this page's show parameter to the list.
                listShowParameter.setCustomParam("page_resource",
                        getView().getFormShowParameter().getCustomParam("page_resource"));
                this.setPermParams(listShowParameter);
                this.getView().showForm(listShowParameter);
                break;
            }
            // Hidden date, education and degree values are refreshed, then the whole page entity
            // is serialized so the preview page shows unsaved edits.
            case "previewdo": {
                APP_EDI_FORM_SERVICE.setDateEduDegResHideValue(this.getView());
                DynamicObject dataEntity = this.getView().getModel().getDataEntity(true);
                CloseCallBack preCloseCallBack = new CloseCallBack(this, "closedsaveplafile");
                Map<String, Object> preMap = new HashMap<>(1);
                preMap.put("param_dynobjflag"
                        , SerializationUtils.serializeToBase64(dataEntity));
                preMap.put("fileId"
                        , getView().getFormShowParameter().getCustomParam("fileId"));
                preMap.put("resource"
                        , getView().getFormShowParameter().getCustomParam("resource"));
                preMap.put("formId"
                        , getView().getFormShowParameter().getCustomParam("formId"));
                FormShowParameter preFormShow = APP_EDI_FORM_SERVICE.showFormParamPage(
                        "soebs_preappediform", preCloseCallBack, preMap);
                // An empty person number sets the outsider preview caption.
                String personNum = getModel()
                        .getDataEntity().getString("personnum");
                if (StringUtils.isEmpty(personNum)) {
                    preFormShow.setCaption(ResManager.loadKDString(
                            "预览外部人员任免审批表"
                            , "AppEdiFormPlugin_26", "sihc-soebs-formplugin",new Object[0]));
                }
                this.getView().showForm(preFormShow);
                break;
            }
            case "plafiledo": {
                // The closed_plafile result is handled by handlePlaFile, which archives the
                // current page data without saving it.
                CloseCallBack closePlaCallBack = new CloseCallBack(this, "closed_plafile");
                Map<String, Object> plaMap = new HashMap<>(1);
                FormShowParameter parameter = APP_EDI_FORM_SERVICE.showFormParamPage(
                        "soebs_appediplafile", closePlaCallBack, plaMap);
                // 打开存档页面时进行权限校验
                parameter.setCustomParam("check_perm", "1");
                this.setPermParams(parameter);
                this.getView().showForm(parameter);
                break;
            }
            case "exportlrmx": {
                DynamicObject lrData = this.getView().getModel().getDataEntity(true);
                // Resource "1" skips the license check; for other resources a failed check cancels
                // the export.
                if (!HRStringUtils.equals((String) this.getView().getFormShowParameter()
                        .getCustomParam("resource"), "1") && !AppEdiFormCheckLicenseHelper.
                        doCheckLicense(this.getView(), new DynamicObject[] {lrData},
                                operate.getOperateName().getLocaleValue())) {
                    args.setCancel(true);
                    return;
                }

                // The Person mode "2" is used for this export and "3" for the Word export below;
                // both build a download URL from the Person list.
                List<Person> lrPersonList = AppointEdiFormHelper.genPersonObjectByDyn(Collections.singletonList(lrData), "2");
                String downLoadUrl = AppointEdiFormHelper.appointEditorUrl(lrPersonList);
                this.getView().download(downLoadUrl);
                break;
            }
            case "exportword": {
                DynamicObject wordData = this.getView().getModel().getDataEntity(true);
                if (!HRStringUtils.equals((String) this.getView().getFormShowParameter()
                        .getCustomParam("resource"), "1") && !AppEdiFormCheckLicenseHelper.
                        doCheckLicense(this.getView(), new DynamicObject[] {wordData},
                                operate.getOperateName().getLocaleValue())) {
                    args.setCancel(true);
                    return;
                }

                List<Person> personList = AppointEdiFormHelper.genPersonObjectByDyn(Collections.singletonList(wordData), "3");
                String wordUrl = AppointEdiFormHelper.appointEditorWordUrl(personList);
                // An empty URL means the Word file could not be generated, so a tip is shown
                // instead of a download.
                if (HRStringUtils.isNotEmpty(wordUrl)) {
                    this.getView().download(wordUrl);
                } else {
                    this.getView().showTipNotification(ResManager.loadKDString(
                            "Word生成失败，如需下载Word文件，请联系管理员。"
                            , "AppEdiFormPlugin_21", "sihc-soebs-formplugin",new Object[0]));
                }
                break;
            }
            case "donothing_cancel": //填写取消按钮
            {
                // Cancelling edit returns to the read-only layout and releases the edit lock;
                // afterDoOperation then refreshes to discard the unsaved values.
                setViewPageBtnField();
                MutexHelper.release(this.getView());//释放锁
                break;
            }
            case "donothing_close": //查看关闭按钮
            {
                // The dirty flag is cleared first so closing does not prompt about unsaved
                // changes. For resource "0", the parent view is closed too.
                this.getView().getModel().setDataChanged(false);
                this.getView().close();
                Object resourceClo =
                        getView().getFormShowParameter().getCustomParam("resource");
                if (resourceClo != null && "0".equals(resourceClo.toString())) {
                    this.getView().getParentView().close();
                    this.getView().sendFormAction(this.getView().getParentView());
                }
                break;
            }
            case "modifyinfo": {
                FormOperate formOperate = (FormOperate) args.getSource();
                // The option tells the modifyinfo operation to skip the data permission check; on
                // success afterDoOperation opens the cadre file page.
                formOperate.getOption().setVariableValue(
                    "skipCheckDataPermission", String.valueOf(true));
                break;
            }
            default:
                break;
        }
    }

    // Copies fileId and formId from this page so the opened page can run its own permission
    // checks.
    private void setPermParams(FormShowParameter parameter) {
        parameter.setCustomParam("fileId", getView().getFormShowParameter().getCustomParam("fileId"));
        parameter.setCustomParam("formId", getView().getFormShowParameter().getCustomParam("formId"));
    }

    // 是否为外部人员的表单
    private boolean outsider() {
        // persource "1" marks a form for a person from outside; several visibility and save rules
        // depend on it.
        String perSource = this.getModel().getDataEntity().getString("persource");
        return "1".equals(perSource);
    }

    /**
     * 后续事件处理
     *
     * @param afterDoOperationEventArgs
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // Reacts to finished operations, then always syncs the show-parameter status from
        // CACHE_ISPAGEEDIT.
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // A successful save rebuilds the resume view. When the save came from handleSavePlaFile,
        // the standard message is suppressed, since that method shows its own.
        if ("savedonothing".equals(operateKey)
                && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            this.setResViewEntity();
            if (this.getView().getPageCache().get("cache_issaveplabtn") != null) {
                afterDoOperationEventArgs.getOperationResult().setShowMessage(false);
                this.getView().getPageCache().put("cache_issaveplabtn", null);
            }
            DynamicObject dataEntity = this.getView().getModel()
                    .getDataEntity(true);
            String resource = (String) this.getView().getFormShowParameter().getCustomParam("resource");
            String perSource = this.getModel().getDataEntity().getString("persource");
            String dataStatus = this.getModel().getDataEntity().getString("datastatus");

            // 同步更新任免现状数据
            if (!HRStringUtils.equals("2", resource) && !"1".equals(perSource)
                    && !HRStringUtils.equals("0", dataStatus)) {
                // Current appointment data is synced only for forms that are not resource "2", not
                // outsider forms, and not datastatus "0".
                APP_EDI_FORM_DOMAIN_SERVICE.updateAppEdiFormCurData(dataEntity);
            }
            // Values cached by the update dialogs are cleared after a successful save; the family
            // update prompt is hidden as well.
            String resumeUpdateMaxDate = this.getView().getPageCache().get("resumeUpdateMaxDate");
            if (HRStringUtils.isNotEmpty(resumeUpdateMaxDate)) {
                this.getView().getPageCache().put("resumeUpdateMaxDate", null);
            }
            String familyMemberCache = this.getView().getPageCache().get("cache_fammem");
            if (HRStringUtils.isNotEmpty(familyMemberCache)) {
                this.getView().getPageCache().put("cache_fammem", null);
                this.getView().setVisible(Boolean.FALSE, new String[]{"famupdbtnflex"});
            }
            // New snapshots match the saved rows. Clearing the dirty flag before the refresh
            // avoids an unsaved-changes prompt.
            setPageInfoCache();
            this.getView().getModel().setDataChanged(false);
            this.getView().invokeOperation("refresh");
        } else if ("savedonothing".equals(operateKey)
                && !afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            // The save path had already switched to the view layout, so a failed save re-enters
            // edit mode through modificationdo.
            this.getView().invokeOperation("modificationdo");
        } else if ("modify".equals(operateKey) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            // A successful modify enters the edit layout and reapplies visibility rules;
            // modificationdo below enters the edit layout without reapplying them.
            setEditPageBtnField();
            this.getView().getModel().setDataChanged(false);
            setVisibleAndEnableForCadreAndProcess();
        } else if ("modificationdo".equals(operateKey)
                && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            setEditPageBtnField();
            this.getView().getModel().setDataChanged(false);
        } else if (HRStringUtils.equals("modifyinfo", operateKey)
                && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            showCadreFileDetailForm();
        } else if (HRStringUtils.equals("donothing_cancel", operateKey)
                && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            this.getView().invokeOperation("refresh");
        }
        // CACHE_ISPAGEEDIT is "0" after setViewPageBtnField and "1" after setEditPageBtnField; any
        // other value, including null, yields EDIT.
        String isPageEdit = this.getView().getPageCache().get("CACHE_ISPAGEEDIT");
        if ("0".equals(isPageEdit)) {
            this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
        } else {
            this.getView().getFormShowParameter().setStatus(OperationStatus.EDIT);
        }
    }

    private void showCadreFileDetailForm() {
        // When the form has no cadre file reference (id 0), the file is looked up through the
        // employee.
        long fileId = this.getView().getModel().getDataEntity().getLong("cadrefileid.id");
        if (fileId == 0L) {
            long employeeId = this.getModel().getDataEntity().getLong("employee.id");
            fileId = CADRE_FILE_QUERY_SERVICE.getCadreByEmployee(employeeId);
        }
        LOG.info("showCadreFileDetailForm cadrefile id : {}", fileId);
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("soebs_cadrefileinfo_tool");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCustomParam("fileId", fileId);
        showParameter.setCustomParam("entity", "soebs_cadrefile");
        DynamicObject cadreFileDO = CADRE_FILE_QUERY_SERVICE.getCadreFileById("employee,assignment,employee.name",
                fileId);
        // Throws when no cadre file record is found for the id, and the page is not opened.
        Objects.requireNonNull(cadreFileDO);
        showParameter.setCustomParam("employee", cadreFileDO.getLong("employee"));
        showParameter.setCustomParam("assignment", cadreFileDO.getLong("assignment"));
        showParameter.setCustomParam("formAppEdiForm", "1");
        // The primary assignment id is passed only when one exists.
        DynamicObject mainAssignment = IAssignmentWrapperService.getInstance()
                .queryPrimaryAssignmentByEmployeeId(cadreFileDO.getLong("employee"), "id");
        if (mainAssignment != null) {
            showParameter.setCustomParam("mainassignment", mainAssignment.getLong("id"));
        }
        String name = cadreFileDO.getString("employee.name");
        String caption = ResManager.loadKDString("在任干部档案-%s", "CadreFileListPlugin_25"
                , "sihc-soebs-formplugin", name);
        showParameter.setCaption(caption);
        // Appending the file id to this page's id gives each cadre file its own page id.
        showParameter.setPageId(this.getView().getPageId() + fileId);
        this.getView().showForm(showParameter);
    }

    /**
     * 页面关闭前事件，可取消关闭
     *
     * @param e
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        String isPageEdit = this.getView().getPageCache().get("CACHE_ISPAGEEDIT");
        // In view mode the dirty flag is cleared so closing does not ask to save.
        if ("0".equals(isPageEdit)) {
            this.getView().getModel().setDataChanged(false);
        }
    }

    /**
     * 关闭页面回调处理事件
     *
     * @param closedCallBackEvent
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Handled before the null check because this dialog may return no data. Setting close_know
        // makes the next bind skip the resume entry check, and modify then enters edit mode.
        if ("close_know".equals(actionId)) {
            this.getView().getPageCache().put("close_know", "1");
            this.getView().invokeOperation("modify");
        }
        Object returnData = closedCallBackEvent.getReturnData();
        if (returnData == null) {
            return;
        }
        // The other dialogs return a map of strings; serialized rows come back under
        // return_dataflag.
        Map<String, String> map = (Map<String, String>) returnData;
        if ("closedsaveplafile".equals(actionId)) {
            handleSavePlaFile(map);
        } else if ("closed_plafile".equals(actionId)) {
            handlePlaFile(map);
        } else if ("closed_update".equals(actionId)) {
            String dynStr = map.get("return_dataflag");
            List<DynamicObject> dynObjList = (List<DynamicObject>) SerializationUtils
                    .deSerializeFromBase64(dynStr);
            LOG.info("closedCallBack RETURN_DATAFLAG dynObjList size : {}", dynObjList.size());

            if (dynObjList.size() > 0) {
                String dataRowNumFlagStr = this.getView().getPageCache()
                        .get("dataRowNumFlag");
                List<Integer> deleteRowsNum = new ArrayList<Integer>(1);
                int conentryentitySize =
                        this.getView().getModel().getEntryEntity("conentryentity").size();
                LOG.info("closedCallBack conentryentitySize size : {}", conentryentitySize);
                int dataRowNum = 0;
                // Rows from the cached count minus one to the end are deleted. Example: cache "3"
                // with 5 current rows deletes rows 2, 3 and 4 and keeps rows 0 and 1; cache "0"
                // deletes all rows.
                if (!dataRowNumFlagStr.equals("0")) {
                    dataRowNum = Integer.parseInt(dataRowNumFlagStr) - 1;
                }
                for (int i = dataRowNum; i < conentryentitySize; i++) {
                    deleteRowsNum.add(i);
                }
                int[] intArray = new int[deleteRowsNum.size()];
                for (int i = 0; i < deleteRowsNum.size(); i++) {
                    intArray[i] = deleteRowsNum.get(i);
                }
                this.getView().getModel().deleteEntryRows("conentryentity", intArray);
                // Returned rows are appended after the kept rows in the order the dialog returned
                // them.
                for (int num = 0; num < dynObjList.size(); num++) {
                    addConEntryRow(dynObjList.get(num), num);
                }
                this.getView().updateView("conentryentity");
            }
            // Always runs, even when the dialog returned no rows, so the page is back in edit mode
            // with fresh visibility and snapshots.
            invokeModifyAndRefresh();
        } else if ("closed_famupdate".equals(actionId)) {
            handleClosedFamUpdate(map);
        }
    }

    // Appends one resume row copied from a returned object; the num argument does not affect where
    // the row goes.
    private void addConEntryRow(DynamicObject dynObj, int num) {
        TableValueSetter tableValue = new TableValueSetter();
        tableValue.addField("constartdate", dynObj.getDate("constartdate"));
        tableValue.addField("conenddate", dynObj.getDate("conenddate"));
        tableValue.addField("concontent", dynObj.get("concontent"));
        tableValue.addField("contype", dynObj.get("contype"));
        ((AbstractFormDataModel) this.getModel())
                .batchCreateNewEntryRow("conentryentity", tableValue);
    }

    // The returned family rows arrive Base64-serialized under return_dataflag.
    private void handleClosedFamUpdate(Map<String, String> map) {
        String dynStr = map.get("return_dataflag");
        List<DynamicObject> dynObjList = (List<DynamicObject>) SerializationUtils
                .deSerializeFromBase64(dynStr);
        handleFamUpdateData(dynObjList);
    }

    // Enters edit mode, reapplies visibility and snapshots the current rows for the next update
    // dialog.
    private void invokeModifyAndRefresh() {
        this.getView().invokeOperation("modificationdo");
        setVisibleAndEnableForCadreAndProcess();
        setPageInfoCache();
    }

    private void handleFamUpdateData(List<DynamicObject> dynObjList) {
        // A non-empty result replaces all family rows with 10 blank rows and fills them in order.
        // For example, 4 returned members fill rows 0 to 3 and leave 6 blank rows. An empty result
        // keeps the existing rows.
        if (dynObjList.size() > 0) {
            this.getView().getModel().deleteEntryData("entryentity");
            this.getView().getModel().batchCreateNewEntryRow("entryentity", 10);
            for (int num = 0; num < dynObjList.size(); num++) {
                setFamEntryRowValue(this.getView().getModel(), dynObjList.get(num), num);
            }
        }
        this.getView().invokeOperation("modificationdo");
        setVisibleAndEnableForCadreAndProcess();
    }

    // Copies one family member into the given row index. The birth month is stored both as text
    // and as a display date.
    public void setFamEntryRowValue(IDataModel model, DynamicObject dynObj, int num) {
        model.setValue("memtitle", dynObj.get("memtitle"), num);
        model.setValue("memberrel", dynObj.get("memberrel"), num);
        model.setValue("menname", dynObj.get("menname"), num);
        model.setValue("membirth", dynObj.get("membirth"), num);
        // membirth is a "yyyyMM" string, for example "198705", and is parsed into the membirthdis
        // date field.
        if (!ObjectUtils.isEmpty(dynObj.get("membirth"))) {
            Date memBirth = DateUtils.parseDate(dynObj.getString("membirth"),
                    "yyyyMM");
            model.setValue("membirthdis", memBirth, num);
        }
        model.setValue("mempolitlook", dynObj.get("mempolitlook"), num);
        model.setValue("mempolstatus", dynObj.get("mempolstatus"), num);
        model.setValue("memunit", dynObj.get("memunit"), num);
        model.setValue("memtype", dynObj.get("memtype"), num);
    }

    /**
     * 检查结束日期时间顺序
     *
     * @param famDynObjColl
     * @param selectRows
     */
    private void checkConEndDateOrder(DynamicObjectCollection famDynObjColl,
                                      int[] selectRows) {
        // Checks only the first selected row of the resume entry.
        DynamicObject curDynObj = famDynObjColl
                .get(selectRows[0]);
        if (curDynObj.get("conenddate") == null) {
            return;
        }
        // An end date without a start date counts as an error too. The end date just entered is
        // cleared.
        if (curDynObj.get("constartdate") == null || curDynObj.getDate("conenddate")
                .before(curDynObj.getDate("constartdate"))) {
            this.getView().showTipNotification(ResManager
                    .loadKDString("结束时间不能早于开始时间。"
                            , "AppEdiFormPlugin_20", "sihc-soebs-formplugin",new Object[0]));
            this.getView().getModel().setValue("conenddate", null, selectRows[0]);
        }
    }

    // Archives the current page data, including unsaved values, under the name, number and
    // description entered in the dialog.
    private void handlePlaFile(Map<String, String> map) {
        APP_EDI_FORM_DOMAIN_SERVICE.saveAppEdiPalFileVerForm(this.getView().getModel().getDataEntity(true),
                map.get("name"), map.get("number"), map.get("description"));
        this.getView().showSuccessNotification(ResManager
                .loadKDString("存档成功。"
                        , "AppEdiFormPlugin_2", "sihc-soebs-formplugin",new Object[0]));
    }

    private void handleSavePlaFile(Map<String, String> map) {
        // The flag tells afterDoOperation to hide the standard save message; the save runs before
        // the archive call.
        this.getView().getPageCache().put("cache_issaveplabtn", "1");
        this.getView().invokeOperation("savedonothing");
        APP_EDI_FORM_DOMAIN_SERVICE.saveAppEdiPalFileVerForm(this.getView().getModel().getDataEntity(true),
                map.get("name"),
                map.get("number"), map.get("description"));
        this.getView().showSuccessNotification(ResManager
                .loadKDString("保存并存档成功。"
                        , "AppEdiFormPlugin_1", "sihc-soebs-formplugin",new Object[0]));
    }

    /**
     * 值改变事件
     *
     * @param propertyChangedArgs
     */
    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        // modfieldjson is read once and passed to the handler that matches the changed field.
        super.propertyChanged(propertyChangedArgs);
        ChangeData[] changeSet = propertyChangedArgs.getChangeSet();
        String fieldName = propertyChangedArgs.getProperty().getName();
        String modJson = this.getView().getModel().getDataEntity(true)
                .getString("modfieldjson");
        handlePropertyChangedDispatch(changeSet, fieldName, modJson);
    }

    // Date fields recompute derived values; most person fields are only recorded in modfieldjson,
    // which beforeBindData uses to keep manual edits.
    private void handlePropertyChangedDispatch(ChangeData[] changeSet, String fieldName, String modJson) {
        if ("picturefield".equals(fieldName)) {
            handlePictureField(changeSet, modJson);
        } else if ("birthdatedis".equals(fieldName)) {
            handleBirthDateDis();
        } else if ("calagetimedis".equals(fieldName)) {
            // A non-null calculation date recomputes the age from birthdatedis and calagetimedis;
            // clearing it puts the current date back.
            if (this.getView().getModel().getDataEntity().get("calagetimedis") != null) {
                String yearStr = APP_EDI_FORM_SERVICE.calculationYear(
                        this.getView().getModel().getDataEntity().getDate("birthdatedis"),
                        this.getView().getModel().getDataEntity().getDate("calagetimedis"));
                this.getView().getModel().setValue("yeardis", yearStr);
            } else {
                this.getView().getModel().setValue("calagetimedis", new Date());
            }
        } else if ("membirthdis".equals(fieldName)) {
            handleMemBirthDis();
        } else if ("gender".equals(fieldName)) {
            checkGender();
            // gender is validated and also recorded in modfieldjson, even when validation fails.
            setModJsonField("gender", modJson);
        } else if ("idcard".equals(fieldName)) {
            setModJsonField("idcard", modJson);
        } else if ("constartdate".equals(fieldName)) {
            handleConStartDate();
        } else if ("conenddate".equals(fieldName)) {
            handleConEndDate();
        } else if ("workdatedis".equals(fieldName)) {
            setModJsonField("workdatedis", modJson);
        } else if ("heacondition".equals(fieldName)) {
            setModJsonField("heacondition", modJson);
        } else if ("proprofession".equals(fieldName)) {
            setModJsonField("proprofession", modJson);
        } else if ("curposition".equals(fieldName)) {
            setModJsonField("curposition", modJson);
        } else if ("proposition".equals(fieldName)) {
            setModJsonField("proposition", modJson);
        } else if ("proremposition".equals(fieldName)) {
            setModJsonField("proremposition", modJson);
        } else if ("rewandpun".equals(fieldName)) {
            setModJsonField("rewandpun", modJson);
        } else if ("assreasons".equals(fieldName)) {
            setModJsonField("assreasons", modJson);
        } else if ("mempolstatus".equals(fieldName)) {
            handleMemPolStatus();
        } else if ("memberrel".equals(fieldName)) {
            handleMemberRel();
        } else if ("joinpartydate".equals(fieldName)) {
            // joinpartydate is recorded under its own field name.
            setModJsonField(fieldName, modJson);
        }
    }

    private void handleConEndDate() {
        EntryGrid resEntryGrid = this.getControl("conentryentity");
        // Date order is checked only when the resume grid has a selected row; only the first
        // selected row is checked.
        int[] selectRows = resEntryGrid.getSelectRows();
        if (selectRows.length > 0) {   //行变动
            DynamicObjectCollection famDynObjColl =
                    this.getView().getModel().getDataEntity(true)
                            .getDynamicObjectCollection("conentryentity");
            checkConEndDateOrder(famDynObjColl, selectRows);
        }
    }

    private void handlePictureField(ChangeData[] changeSet, String modJson) {
        // An emptied photo field skips the checks and is not recorded in modfieldjson.
        if (ObjectUtils.isEmpty(changeSet[0].getNewValue())) {
            return;
        }
        String url = changeSet[0].getNewValue().toString();
        checkImage(url);
        setModJsonField("picturefield", modJson);
    }

    // Copies the display birth date of the first selected family row back into its text field.
    private void handleMemBirthDis() {
        EntryGrid entryGrid = this.getControl("entryentity");
        int[] selectRows = entryGrid.getSelectRows();
        if (selectRows.length > 0) {   //行变动
            DynamicObjectCollection famDynObjColl =
                    this.getView().getModel().getDataEntity(true)
                            .getDynamicObjectCollection("entryentity");
            setMemBirthFromDis(famDynObjColl, selectRows);
        }
    }

    private void setMemBirthFromDis(DynamicObjectCollection famDynObjColl,
                                    int[] selectRows) {
        DynamicObject dynamicObject = famDynObjColl.get(selectRows[0]);
        if (dynamicObject.get("membirthdis") != null) {
            // The date is stored as "yyyyMM" text, for example 1987-05-20 becomes "198705";
            // clearing the date clears the text.
            String memBirth = DateUtils.getLocalDateStr(
                    dynamicObject.getDate("membirthdis"), "yyyyMM");
            this.getView().getModel().setValue("membirth", memBirth, selectRows[0]);
        } else {
            this.getView().getModel().setValue("membirth", null, selectRows[0]);
        }
    }

    // Recomputes the displayed age from birth date and calculation date; clearing the birth date
    // clears the age.
    private void handleBirthDateDis() {
        if (this.getView().getModel().getDataEntity().get("birthdatedis") != null) {
            String yearStr = APP_EDI_FORM_SERVICE.calculationYear(this.getView().getModel().getDataEntity().getDate("birthdatedis"),
                    this.getView().getModel().getDataEntity().getDate("calagetimedis"));
            this.getView().getModel().setValue("yeardis", yearStr);
        } else {
            this.getView().getModel().setValue("yeardis", null);
        }
    }

    private void handleMemberRel() {
        EntryGrid entryGrid = this.getControl("entryentity");
        int[] selectRows = entryGrid.getSelectRows();
        if (selectRows.length > 0) {   //行变动
            DynamicObjectCollection famDynObjColl =
                    this.getView().getModel().getDataEntity(true)
                            .getDynamicObjectCollection("entryentity");
            DynamicObject dynamicObject = famDynObjColl.get(selectRows[0]);
            if (dynamicObject.get("memberrel") != null) {
                // The member title takes the relation's name; clearing the relation clears the
                // title.
                String memPolityLook = dynamicObject.getString("memberrel.name");
                this.getView().getModel().setValue("memtitle", memPolityLook, selectRows[0]);
            } else {
                this.getView().getModel().setValue("memtitle", null, selectRows[0]);
            }
        }
    }

    private void handleMemPolStatus() {
        EntryGrid entryGrid = this.getControl("entryentity");
        int[] selectRows = entryGrid.getSelectRows();
        if (selectRows.length > 0) {   //行变动
            DynamicObjectCollection famDynObjColl =
                    this.getView().getModel().getDataEntity(true)
                            .getDynamicObjectCollection("entryentity");
            setMemPolStatusText(famDynObjColl, selectRows);
        }
    }

    // The political look text takes the status name for the first selected row; clearing the
    // status clears the text.
    private void setMemPolStatusText(DynamicObjectCollection famDynObjColl,
                                     int[] selectRows) {
        DynamicObject dynamicObject = famDynObjColl.get(selectRows[0]);
        if (dynamicObject.get("mempolstatus") != null) {
            String memPolityLook = dynamicObject.getString("mempolstatus.name");
            this.getView().getModel().setValue("mempolitlook", memPolityLook, selectRows[0]);
        } else {
            this.getView().getModel().setValue("mempolitlook", null, selectRows[0]);
        }
    }

    /**
     * 检查开始日期时间顺序
     *
     * @param famDynObjColl
     * @param selectRows
     */
    private void checkConStartDateOrder(DynamicObjectCollection famDynObjColl,
                                        int[] selectRows) {
        DynamicObject curDynObj = famDynObjColl
                .get(selectRows[0]);
        // A start date with no end date always passes; only a start later than the end is
        // rejected, and that start date is then cleared.
        if (curDynObj.get("constartdate") == null) {
            return;
        }
        if (curDynObj.get("conenddate") != null && curDynObj.getDate("conenddate")
                .before(curDynObj.getDate("constartdate"))) {
            this.getView().showTipNotification(ResManager
                    .loadKDString("开始时间不能晚于结束时间。"
                            , "AppEdiFormPlugin_19", "sihc-soebs-formplugin",new Object[0]));
            this.getView().getModel().setValue("constartdate", null, selectRows[0]);
        }
    }

    // Start-date order is checked only when the resume grid has a selected row; only the first
    // selected row is checked.
    private void handleConStartDate() {
        EntryGrid resEntryGrid = this.getControl("conentryentity");
        int[] selectRows = resEntryGrid.getSelectRows();
        if (selectRows.length > 0) {   //行变动
            DynamicObjectCollection famDynObjColl =
                    this.getView().getModel().getDataEntity(true)
                            .getDynamicObjectCollection("conentryentity");
            checkConStartDateOrder(famDynObjColl, selectRows);
        }
    }

    // Keeps a comma-separated list of changed fields. For example, "gender" followed by a
    // heacondition change becomes "gender,heacondition"; a name already contained in the text is
    // not added again.
    private void setModJsonField(String fieldNum, String modJson) {
        if (StringUtils.isNotEmpty(modJson)) {
            if (!modJson.contains(fieldNum)) {
                this.getView().getModel().setValue("modfieldjson", modJson + "," + fieldNum);
            }
        } else {
            this.getView().getModel().setValue("modfieldjson", fieldNum);
        }
    }

    // Returns true when the save must be cancelled. Checks run in order and stop at the first
    // failure.
    private boolean saveCheck(String operateKey, OperateOption operateOption) {
        if (!checkGender()) {
            return true;
        }
        if (!checkResDate()) {
            return true;
        }
        String isSavePlaFileBackStr = this.getView()
                .getPageCache().get("isSavePlaFileBack");
        boolean isSavePlaFileBack = isSavePlaFileBackStr != null
                && isSavePlaFileBackStr.equals("1");
        // confirmYes comes from confirming the adjacent-date warning. Together with the
        // archive-save flag, it decides whether the ID card check and the adjacent-date check run.
        boolean notNeedCheck =
                operateOption != null && operateOption.containsVariable("confirmYes");
        if (!notNeedCheck && !isSavePlaFileBack) {
            // checkIdCard only shows tips; its result does not block the save.
            checkIdCard();
            // When gaps or overlaps are found, a confirmation is shown and this save is cancelled;
            // confirming re-invokes the operation with confirmYes.
            if (!checkResDateNeighborAndConfirm(operateKey)) {
                return true;
            }
        }
        // Family rows are checked last, even after the adjacent-date check was skipped.
        if (!checkFamilyAndSociety()) {
            return true;
        }
        return false;
    }

    // Rows whose six member fields are all empty, such as the blank padding rows from the 10-row
    // minimum, are skipped. Every other row needs a relation and a name.
    private boolean checkFamilyAndSociety() {
        DynamicObjectCollection memberCollection =
                this.getView().getModel().getDataEntity(true)
                        .getDynamicObjectCollection("entryentity");
        String resource = this.getView().getModel().getDataEntity().getString("resource");
        for (DynamicObject memberDy : memberCollection) {
            // 跳过完全空白的行
            if (HRObjectUtils.isEmpty(memberDy.get("memberrel"))
                    && HRObjectUtils.isEmpty(memberDy.get("membirth"))
                    && HRObjectUtils.isEmpty(memberDy.get("menname"))
                    && HRObjectUtils.isEmpty(memberDy.get("mempolstatus"))
                    && HRObjectUtils.isEmpty(memberDy.get("memunit"))
                    && HRObjectUtils.isEmpty(memberDy.get("memtype"))) {
                continue;
            }
            // Both branches apply the same rule and differ only in the resource key of the
            // message.
            if (HRStringUtils.equals("2", resource)) {
                if (HRObjectUtils.isEmpty(memberDy.get("memberrel"))
                        || HRObjectUtils.isEmpty(memberDy.get("menname"))) {
                    this.getView().showTipNotification(ResManager.loadKDString(
                            "“称谓、姓名”为必填字段，请按要求填写。"
                            , "AppEdiFormPlugin_31", "sihc-soebs-formplugin",new Object[0]));
                    return false;
                }
            } else {
                if (HRObjectUtils.isEmpty(memberDy.get("memberrel"))
                        || HRObjectUtils.isEmpty(memberDy.get("menname"))) {
                    this.getView().showTipNotification(ResManager.loadKDString(
                            "“称谓、姓名”为必填字段，请按要求填写。"
                            , "AppEdiFormPlugin_25", "sihc-soebs-formplugin",new Object[0]));
                    return false;
                }
            }
        }
        return true;
    }

    // Rejects a photo by extension, size or aspect ratio. A rejected photo clears picturefield and
    // shows an error.
    private void checkImage(String url) {
        //获取文件大小
        FileService service = FileServiceFactory.getImageFileService();
        long fileSize = service.getFileSize(url);
        InputStream inputStream = service.getInputStream(url);
        // The extension is taken from the last dot and compared exactly against ".jpg", ".jpeg"
        // and ".png".
        int lastIndex = url.lastIndexOf('.');
        int lastFlag = url.lastIndexOf('/');
        String extension = url.substring(lastIndex);
        String fileName = url.substring(lastFlag + 1);
        BufferedImage image;
        boolean isStaFormat = extension.equals(".jpg") || extension.equals(".jpeg")
                || extension.equals(".png");
        if (!isStaFormat) {
            this.getView().showErrorNotification(ResManager
                    .loadKDString("文件“%s”上传失败，请选择后缀为“.jpg、.jpeg、.png”的文件上传。"
                            , "AppEdiFormPlugin_17", "sihc-soebs-formplugin", fileName));
            this.getView().getModel().setValue("picturefield", null);
            return;
        } else {
            // Integer division floors to whole megabytes. For example, 5.9 MB counts as 5 and
            // passes, while 6 MB is rejected.
            long sizeMb = fileSize / 1024 / 1024;
            if (sizeMb > 5) {
                this.getView().showErrorNotification(ResManager
                        .loadKDString("文件“%s”上传失败，请选择5M以内的文件上传。"
                                , "AppEdiFormPlugin_22", "sihc-soebs-formplugin", fileName));
                this.getView().getModel().setValue("picturefield", null);
                return;
            } else {
                try {
                    image = ImageIO.read(inputStream);
                    LOG.info(MessageFormat.format("AppEdiForm.propertyChanged.image:{0}", image));
                    if (image != null) {
                        int width = image.getWidth();
                        int height = image.getHeight();
                        // A width and height of exactly 376 by 460 pixels is accepted even though
                        // 376*5=1880 and 460*4=1840 differ. Any other size must satisfy width*5 ==
                        // height*4; for example, 400 by 500 passes.
                        boolean flag = width != 376 || height != 460;
                        if (width * 5 != height * 4 && flag) {
                            this.getView().showErrorNotification(ResManager.loadKDString("该照片不符合要求，请重新上传宽高比例为4:5的照片。"
                                    , "AppEdiFormPlugin_23", "sihc-soebs-formplugin",new Object[0]));
                            this.getView().getModel().setValue("picturefield", null);
                        }
                    } else {
                        // An unreadable image is only logged and the photo is kept.
                        LOG.error("AppEdiForm.propertyChanged.image.null");
                    }
                } catch (IOException ioException) {
                    LOG.error("AppEdiForm.propertyChanged.upload.failed", ioException);
                    // The read failure is wrapped in an unchecked exception after logging.
                    throw new RuntimeException(ioException);
                } finally {
                    // The stream is closed whether the image passed or failed; a close failure is
                    // only logged.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException ex) {
                            LOG.error("AppEdiForm.uploadPicture io error", ex);
                        }
                    }
                }
            }
        }
    }


    // An empty gender passes; otherwise the value must equal one of the two localized gender
    // strings.
    private boolean checkGender() {
        String male = ResManager.loadKDString("男"
                , "AppEdiFormPlugin_3", "sihc-soebs-formplugin",new Object[0]);
        String female = ResManager.loadKDString("女"
                , "AppEdiFormPlugin_4", "sihc-soebs-formplugin",new Object[0]);
        Object genderObj = this.getView().getModel().getDataEntity().get("gender");
        if (!ObjectUtils.isEmpty(genderObj)) {
            if (!(male.equals(genderObj.toString()) || female.equals(genderObj.toString()))) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("性别仅能为空，或选择“男、女”。"
                                , "AppEdiFormPlugin_5", "sihc-soebs-formplugin",new Object[0]));
                return false;
            }
        }
        return true;
    }

    private boolean checkIdCard() {
        Object idCardObj = this.getView().getModel().getDataEntity().get("idcard");
        if (!ObjectUtils.isEmpty(idCardObj)) {
            // The number is validated with identity type "CN01". A valid number's characters at
            // indices 6 to 11 hold the birth year and month, which must match birthdatedis
            // formatted as "yyyyMM", for example "198705".
            Boolean isIdCard = new HspmIdentityServiceImpl().validIdentityCardNo(
                    null, "CN01", idCardObj.toString());
            if (isIdCard) {
                if (!ObjectUtils.isEmpty(this.getView().getModel()
                        .getDataEntity().get("birthdatedis"))) {
                    String birDateStr = DateUtils.getLocalDateStr(
                            this.getView().getModel().getDataEntity().getDate("birthdatedis"),
                            "yyyyMM");
                    if (!birDateStr.equals(idCardObj.toString().substring(6, 12))) {
                        this.getView().showTipNotification(ResManager.loadKDString(
                                "“身份证号”的“年月”与基本信息中的“出生年月”不一致，"
                                        + "请重新填写。"
                                , "AppEdiFormPlugin_6", "sihc-soebs-formplugin",new Object[0]));
                    }
                }
            } else {
                this.getView().showTipNotification(
                        ResManager.loadKDString("身份证号格式有误，请重新填写。"
                                , "AppEdiFormPlugin_7", "sihc-soebs-formplugin",new Object[0]));
            }
        }
        // Always returns true, since problems here are reported as tips only.
        return true;
    }

    // Each resume row needs a start date and content, and an end date must not be before its
    // start. The first failing row stops the check.
    private boolean checkResDate() {
        DynamicObjectCollection resDynObjColl =
                this.getView().getModel().getDataEntity(true)
                        .getDynamicObjectCollection("conentryentity");
        int num = 0;
        while (num < resDynObjColl.size()) {
            if (HRObjectUtils
                    .isEmpty(resDynObjColl.get(num).get("constartdate"))
                    || HRObjectUtils
                    .isEmpty(resDynObjColl.get(num).get("concontent"))) {
                this.getView().showTipNotification(ResManager.loadKDString(
                        "“开始时间、内容”为必填字段，请按要求填写。"
                        , "AppEdiFormPlugin_32", "sihc-soebs-formplugin",new Object[0]));
                return false;
            } else {
                if ((resDynObjColl.get(num).get("conenddate") != null)
                        && resDynObjColl.get(num).getDate("conenddate")
                        .before(resDynObjColl.get(num).getDate("constartdate"))) {
                    this.getView().showTipNotification(ResManager.loadKDString(
                            "结束时间不能早于开始时间。", "AppEdiFormPlugin_20", "sihc-soebs-formplugin",new Object[0]));
                    return false;
                } else {
                    num++;
                }
            }
        }
        return true;
    }

    /**
     * 检查相邻时间顺序是否合理
     */
    private boolean checkResDateNeighborAndConfirm(String operateKey) {
        // Compares each resume row's end date with the next row's start date and builds a message;
        // fewer than two rows has nothing to compare.
        DynamicObjectCollection resDynObjColl =
                this.getView().getModel().getDataEntity(true)
                        .getDynamicObjectCollection("conentryentity");
        if (resDynObjColl.size() < 2) {
            return true;
        }
        StringBuilder errorMsg = new StringBuilder();
        for (int index = 0; index < resDynObjColl.size() - 1; index++) {
            // Pairs are reported by 1-based row numbers, for example index 0 is rows 1 and 2. The
            // overlap message is added when the row has no end date or when dayAfter returns true.
            // The gap message is added when dayAfter returns false and dayBefore returns true.
            // Pairs where both return false add nothing.
            if (!HRObjectUtils.isEmpty(resDynObjColl.get(index)
                    .getDate("conenddate")) &&
                    !HRDateTimeUtils.dayAfter(resDynObjColl.get(
                            index).getDate("conenddate"),
                            resDynObjColl.get(index + 1)
                                    .getDate("constartdate"))) {
                if (HRDateTimeUtils.dayBefore(
                        resDynObjColl.get(index).getDate("conenddate"),
                        resDynObjColl.get(index + 1).getDate("constartdate"))) {
                    if (errorMsg.length() > 0) {
                        errorMsg.append("\r\n");
                    }
                    errorMsg.append(ResManager.loadKDString(
                            "第%1$s行结束时间与第%2$s行的开始时间不吻合，期间有间断时间！"
                            , "AppEdiFormPlugin_37", "sihc-soebs-formplugin"
                            , index + 1, index + 2));
                }
            } else {
                if (errorMsg.length() > 0) {
                    errorMsg.append("\r\n");
                }
                errorMsg.append(ResManager.loadKDString(
                        "第%1$s行结束时间与第%2$s行的开始时间重合！"
                        , "AppEdiFormPlugin_36", "sihc-soebs-formplugin"
                        , index + 1, index + 2));
            }
        }
        if (errorMsg.length() == 0) {
            return true;
        }
        String title = ResManager.loadKDString("简历时间校验提醒"
                , "AppEdiFormPlugin_38", "sihc-soebs-formplugin",new Object[0]);
        String failMsg = ResManager.loadKDString("简历时间段衔接不连续，是否仍要保存当前内容？"
                , "AppEdiFormPlugin_39", "sihc-soebs-formplugin",new Object[0]);
        // The operation key is the confirmation's custom value, so confirmCallBack can re-invoke
        // the same operation.
        this.getView()
                .showConfirm(title, failMsg, errorMsg.toString(), MessageBoxOptions.OKCancel,
                        ConfirmTypes.Default, new ConfirmCallBackListener(
                                "checkResDateCallBack", this), null, operateKey);
        // Returning false cancels the current save; the save is retried only through the
        // confirmation.
        return false;
    }

    // Rebuilds the read-only resume view from the editable rows. For example, 2015-09 with no end
    // date becomes "2015.09--". An empty resume leaves the view empty.
    private void setResViewEntity() {
        DynamicObjectCollection conEntity =
                this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("conentryentity");
        this.getView().getModel().deleteEntryData("conviewentryentity");
        LOG.info("AppEdiFormPlugin.beforeBindData setResViewEntity");
        if (CollectionUtils.isNotEmpty(conEntity)) {
            AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
            // Rows are added in one batch between beginInit and endInit, and updateView then
            // refreshes the view entry on the client.
            model.beginInit();
            // 简历记录展示
            TableValueSetter vs = new TableValueSetter();
            vs.addField("viewdatestr");
            vs.addField("viewconcontent");
            for (int conNum = 0; conNum < conEntity.size(); conNum++) {
                String startStr = "";
                if (conEntity.get(conNum).get("constartdate") != null) {
                    startStr = DateUtils.getLocalDateStr(
                            conEntity.get(conNum).getDate("constartdate"),"yyyy.MM");
                }
                String endStr = "";
                if (conEntity.get(conNum).get("conenddate") != null) {
                    endStr = DateUtils.getLocalDateStr(conEntity.get(conNum).getDate("conenddate"), "yyyy.MM");
                }
                vs.addRow(startStr + "--" + endStr, conEntity.get(conNum).get("concontent"));
            }
            model.batchCreateNewEntryRow("conviewentryentity", vs);
            model.endInit();
            this.getView().updateView("conviewentryentity");
            LOG.info("AppEdiFormPlugin.beforeBindData resume init");
        }
    }

    // Switches to the read-only layout, shows the modify button named under BAR_MODIFIY, applies
    // resource-specific toolbar rules, and sets CACHE_ISPAGEEDIT to "0".
    private void setViewPageBtnField() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String modButton = this.getView().getPageCache().get("BAR_MODIFIY");
        if (HRStringUtils.isNotEmpty(modButton)) {
            this.getView().setVisible(Boolean.TRUE, new String[]{modButton});
        }
        this.getView().setVisible(true, new String[]{"bar_plafile", "resviewflex", "bar_exit"});
        this.getView().setVisible(false, new String[]{"bar_cancel", "labadd", "reseditflex"});
        // 查看时照片不允许修改
        this.getView().setEnable(false, new String[]{"picturefield"});
        // resource here comes from the show parameter; the check further down reads it from the
        // data entity.
        Object resource = formShowParameter.getCustomParam("resource");
        //任免审批表录入与保存并存档按钮可用性
        if (resource != null) {
            if ("0".equals(resource.toString())) {
                this.getView().setVisible(true, new String[]{"bar_swimodes", "modelabelap"});
                this.getView().setVisible(Boolean.FALSE, new String[]{"modifyinfoflex"});
            } else {
                this.getView().setVisible(false,
                        new String[]{"bar_swimodes", "modelabelap", "bar_plafile"});
            }
            this.getView().setVisible(Boolean.FALSE, new String[]{"bar_savedo", "bar_saveplafile", "bar_refresh"});
            // Resource "2" shows refresh and archive and hides modify when datastatus is "0".
            if ("2".equals(resource.toString())) {
                this.getView().setVisible(Boolean.TRUE, new String[]{"bar_refresh", "bar_plafile"});
                String dataStatus = this.getView().getModel().getDataEntity().getString("datastatus");
                if (HRStringUtils.equals("0", dataStatus)) {
                    this.getView().setVisible(Boolean.FALSE, new String[]{"bar_modify"});
                }
            }
            if ("1".equals(resource.toString())) {
                this.getView().setVisible(Boolean.TRUE, new String[]{"bar_refresh"});
            }
        } else {
            // Without a resource parameter, modifyinfoflex is hidden when the employee has no
            // cadre file (id 0).
            long employeeId = this.getModel().getDataEntity().getLong("employee.id");
            long cadreFileId = CADRE_FILE_QUERY_SERVICE.getCadreByEmployee(employeeId);
            if (cadreFileId == 0L) {
                this.getView().setVisible(Boolean.FALSE, new String[]{"modifyinfoflex"});
            }
            this.getView().setVisible(Boolean.TRUE, new String[]{"bar_refresh"});
            this.getView().setVisible(Boolean.FALSE,
                    new String[]{"bar_swimodes", "modelabelap", "bar_savedo", "bar_saveplafile"});
        }
        String resourceType = this.getModel().getDataEntity().getString("resource");
        String perSource = this.getModel().getDataEntity().getString("persource");
        if (HRStringUtils.equals("1", resourceType) && HRStringUtils.equals("0", perSource)) {
            long employeeId = this.getModel().getDataEntity().getLong("employee.id");
            long cadreFileId = CADRE_FILE_QUERY_SERVICE.getCadreByEmployee(employeeId);
            if (cadreFileId == 0L) {
                this.getView().setVisible(Boolean.FALSE, new String[]{"modifyinfoflex"});
            }
        }

        // The status is set to VIEW here as well, so the page is read-only even before
        // afterDoOperation syncs it.
        this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
        DynamicObjectCollection conDynObjColl =
                this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("conentryentity");
        // The per-card vectorap control is hidden on every resume card in view mode.
        CardEntry cardEntry = (CardEntry) this.getView().getControl("conentryentity");
        for (int conNum = 0; conNum < conDynObjColl.size(); conNum++) {
            cardEntry.setChildVisible(false, conNum, new String[]{"vectorap"});
        }
        this.getView().getPageCache().put("CACHE_ISPAGEEDIT", "0");
    }

    // Mirror of setViewPageBtnField: shows the save, archive-save and cancel controls, makes the
    // photo editable, sets status to "A" and EDIT, and sets CACHE_ISPAGEEDIT to "1".
    private void setEditPageBtnField() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        this.getView().setVisible(Boolean.FALSE,
                new String[]{"bar_swimodes", "bar_modification", "bar_plafile", "bar_refresh",
                        "resviewflex", "bar_exit"});
        this.getView().setVisible(true, new String[]{"bar_savedo", "bar_saveplafile", "bar_cancel",
                "reseditflex"});
        // 编辑时照片允许修改
        this.getView().setEnable(true, new String[]{"picturefield"});
        //任免审批表录入与保存并存档按钮可用性
        Object resource = formShowParameter.getCustomParam("resource");
        // The archive-save button stays visible only for resource "0", resource "2", or when no
        // resource parameter is set.
        if (resource != null) {
            if ("0".equals(resource.toString())) {
                this.getView().setVisible(true, new String[]{"modelabelap"});
            } else if ("2".equals(resource.toString())) {
                this.getView().setVisible(Boolean.FALSE, new String[]{"modelabelap"});
            } else {
                this.getView().setVisible(Boolean.FALSE, new String[]{"modelabelap", "bar_saveplafile"});
            }
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[]{"modelabelap"});
        }
        getModel().setValue("status", "A");
        this.getView().getFormShowParameter().setStatus(OperationStatus.EDIT);
        DynamicObjectCollection conDynObjColl =
                this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("conentryentity");
        CardEntry cardEntry = (CardEntry) this.getView().getControl("conentryentity");
        for (int conNum = 0; conNum < conDynObjColl.size(); conNum++) {
            cardEntry.setChildVisible(true, conNum, new String[]{"vectorap"});
        }
        this.getView().getPageCache().put("CACHE_ISPAGEEDIT", "1");
        LOG.info("setEditPageBtnField status: {0}", this.getView().getFormShowParameter().getStatus());
    }

    // Checks whether another user holds the modify lock on this record, using either the form
    // entity or the view entity.
    private void setMutex(BeforeDoOperationEventArgs args, String entityId) {
        DynamicObject[] mutexDys;
        if ("soebs_appediform".equals(entityId)) {
            mutexDys = APP_EDI_FORM_SERVICE.checkHasMutex("soebs_appediform",
                    Collections.singletonList(this.getModel().getDataEntity().getPkValue()), "modify");
        } else {
            mutexDys = APP_EDI_FORM_SERVICE.checkHasMutex("soebs_appediformview",
                    Collections.singletonList(this.getModel().getDataEntity().getPkValue()), "modify");
        }
        mutexMessage(args, mutexDys);
    }

    public void mutexMessage(BeforeDoOperationEventArgs args, DynamicObject[] mutexDys) {
        if (mutexDys != null && mutexDys.length != 0) {
            // Uses the name of the first lock holder returned and cancels the operation.
            this.getView().showErrorNotification(
                ResManager.loadKDString("%s正在PC端编辑该记录，请稍后再试。"
                    , "OnBusAbroadListPlugin_0", "sihc-soebs-formplugin", mutexDys[0].getString("user.name")));
            args.setCancel(true);
        }
    }

    // Decides whether the resume update labels should show, comparing the system resume with the
    // cached snapshot, or with the page rows when no snapshot exists.
    private boolean isHaveDataForUpdateRes() {
        Long employeeId = this.getView().getModel().getDataEntity(true).getLong("employee.id");
        String conentryCache = this.getView().getPageCache().get("conentryCache");
        DynamicObjectCollection conCollection;
        if (HRStringUtils.isEmpty(conentryCache)) {
            conCollection = this.getView().getModel().getDataEntity(true)
                    .getDynamicObjectCollection("conentryentity");
        } else {
            conCollection = (DynamicObjectCollection) SerializationUtils
                .deSerializeFromBase64(conentryCache);
        }
        List<Experience> oldExp = AppointEdiFormHelper.getResumeExpListNoHandle(employeeId);
        // With no current rows, returns true if any system entry has both start and end set.
        if (CollectionUtils.isEmpty(conCollection)) {
            List<Experience> collect = oldExp.stream()
                    .filter(experience1 -> experience1.getStartDateTime() != null && experience1.getEndDateTime() != null)
                    .collect(Collectors.toList());
            LOG.info("isHaveDataForUpdateRes conCollection is empty collect.size(): {}", collect.size());
            return CollectionUtils.isNotEmpty(collect);
        } else {
            // No system entries means nothing to update, so the result is false.
            if (oldExp.size() > 0) {
                List<Experience> newExp = new ArrayList<>(conCollection.size());
                for (DynamicObject resDynObj : conCollection) {
                    Experience experience = new Experience();
                    experience.setStartDateTime(resDynObj.get("constartdate") != null
                            ? DateUtils.getLocalDateStr(resDynObj.getDate("constartdate"),
                            "yyyy.MM") : "");
                    experience.setEndDateTime(resDynObj.get("conenddate") != null
                            ? DateUtils.getLocalDateStr(resDynObj.getDate("conenddate"),
                            "yyyy.MM") : "");
                    experience.setSinExperience(resDynObj.getString("concontent"));
                    experience.setConType(resDynObj.getString("contype"));
                    experience.setId("1");
                    newExp.add(experience);
                }
                List<Experience> experiences = AppointEdiFormHelper.comResumeExpList(oldExp, newExp);
                // Only differences with both date strings non-null count. Page entries use "" for
                // missing dates, so this filter does not drop them.
                List<Experience> collect = experiences.stream()
                        .filter(experience1 -> experience1.getStartDateTime() != null && experience1.getEndDateTime() != null)
                        .collect(Collectors.toList());
                LOG.info("isHaveDataForUpdateRes collect.size(): {}", collect.size());
                return CollectionUtils.isNotEmpty(collect);
            }
            return false;
        }
    }

}
