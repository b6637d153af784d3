/*
 * Drives the edit form for one education-experience record opened inside a cadre file view. On
 * binding it disables or hides fields from the record's education nature and from the entity,
 * employee and file view read off the grandparent view. Field changes toggle the school-record
 * field, show highest-degree tips, and run OCR on newly added certificate attachments through
 * PereduexpinfoOcrHelper. Before a save it can cancel when the file or managing org has changed or
 * the cadre highest-degree flag does not fit the nature. It then prepares flag changes for the
 * person's other education records, which afterDoOperation writes only once this save succeeds,
 * before refreshing a parent list.
 */
package kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage;

import com.google.common.collect.Sets;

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
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.mvc.bill.BillView;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.sdk.hr.hspm.common.constants.HspmCommonConstants;
import kd.sdk.hr.hspm.common.utils.PropertyHelper;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreFileDomainServiceImpl;
import kd.sihc.soebs.business.domain.repository.infoclassify.PereduexpinfoRepository;
import kd.sihc.soebs.business.queryservice.CadreFileQueryService;
import kd.sihc.soebs.business.util.FileViewUtil;
import kd.sihc.soebs.formplugin.web.cadre.infoclassify.pereduexpinfo.PereduexpinfoOcrHelper;

import org.apache.commons.lang3.ObjectUtils;

public final class FileManageLyEduExpEdit extends HRDataBaseEdit implements UploadListener {

    private static final String LABEL_HREFADDCERT = "hrefaddcert";
    private static final String TBMAIN_PEREDUEXPCERT = "tbmain_pereduexpcert";
    /**
     * Action id handed to the CloseCallBack of the certificate-category chooser built in
     * openEducerttypeAttachForm.
     */
    private static final String CHOOSEEDUATTACH_CLOSECALLBACK = "chooseEduattachCloseCallBack";

    /**
     * Shared by beforeBindData, which adds the OCR tips panel, and propertyChanged, which fills
     * fields from an uploaded certificate.
     */
    private final PereduexpinfoOcrHelper pereduexpinfoOcrHelper = new PereduexpinfoOcrHelper();

    private final PereduexpinfoRepository pereduexpinfoRepository = PereduexpinfoRepository.getInstance();

    /**
     * Filled by insertPereduexpIshighestdegree during beforeDoOperation of "save" and consumed and
     * cleared in afterDoOperation; null means there is nothing to write for the other records.
     */
    private DynamicObject[] pendingHighestDegreeUpdates;

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        this.addItemClickListeners(TBMAIN_PEREDUEXPCERT);
        // 点击绑定附件
        Label hrefaddcertLabel = this.getView().getControl(LABEL_HREFADDCERT);
        // Clicks on the add-certificate label reach click(), which opens the category chooser.
        hrefaddcertLabel.addClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);

        BillView view = (BillView) this.getView();

        // 增加OCR提示信息的FlexPanel
        pereduexpinfoOcrHelper.initOcrTipsFlex(view);
        // A nature other than 1010 or 1020 locks the cadre highest-degree flag; 0 means no nature
        // yet, so the flag stays editable. Example: 1030 disables it, 0 leaves it alone.
        if (this.getModel().getDataEntity().containsProperty("edunature_id")) {
            long degreeId = this.getModel().getDataEntity().getLong("edunature_id");
            boolean sysDegree = isSysDegree(degreeId);
            if (!sysDegree && degreeId != 0) {
                this.getView().setEnable(Boolean.FALSE, "iscadrehighestdegree");
            }
        }

    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);

        BillView view = (BillView) this.getView();
        OperationStatus operationStatus = view.getStatus();
        // ADDNEW disables schoolrecord; EDIT applies setSchoolrecord for the loaded school; any
        // other status leaves the field as the form defines it.
        if (operationStatus != OperationStatus.ADDNEW) {
            DynamicObject dataEntity = this.getModel().getDataEntity();
            if (operationStatus == OperationStatus.EDIT) {
                long graduateschoolId = dataEntity.getLong("graduateschool.id");
                this.setSchoolrecord(graduateschoolId);
            }

        } else {
            this.getView().setEnable(Boolean.FALSE, "schoolrecord");
        }

        // setSchoolrecord may clear schoolrecord in EDIT status, so the dirty flag is reset to
        // keep that setup from counting as a user change.
        getModel().setDataChanged(false);

        // The entity, employee and file ids come from the model two views up, so the form must be
        // opened with at least two parent levels.
        String entity = (String) this.getView().getParentView().getParentView().getModel().getValue("entity");
        Long employeeId = (Long) this.getView().getParentView().getParentView().getModel().getValue("employee_id");
        Long fileid = (Long) this.getView().getParentView().getParentView().getModel().getValue("fileid");

        // For the backup file and its snapshot, only one of the two highest-degree flags is
        // visible: the cadre flag for a valid cadre, the plain flag otherwise.
        if (HRStringUtils.equals(entity, "soebs_bakcadrefile")
            || HRStringUtils.equals(entity, "soebs_bakcadrefilesnap")) {
            boolean isCadre = false;
            if (HRStringUtils.equals(entity, "soebs_bakcadrefile")) {
                Map<Long, Boolean> validCadre = new CadreFileDomainServiceImpl().isValidCadre(Collections.singletonList(employeeId));
                isCadre = validCadre.get(employeeId);
            }

            // A snapshot judges cadre status as of the quitdate of the loaded record; if no record
            // is found, isCadre stays false and the plain flag is shown.
            if (HRStringUtils.equals(entity, "soebs_bakcadrefilesnap")){
                DynamicObject dynamicObject = HRBaseServiceHelper.create(entity).loadSingle(fileid);
                if (dynamicObject != null) {
                    Date quitdate = dynamicObject.getDate("quitdate");
                    isCadre = new CadreFileDomainServiceImpl().isValidCadreForSnap(employeeId, quitdate);
                }
            }
            if (isCadre) {
                this.getView().setVisible(Boolean.FALSE, "ishighestdegree");
                this.getView().setVisible(Boolean.TRUE, "iscadrehighestdegree");
            } else {
                this.getView().setVisible(Boolean.FALSE, "iscadrehighestdegree");
                this.getView().setVisible(Boolean.TRUE, "ishighestdegree");
            }
        }

        // For the live cadre file the plain flag stays visible only when the file view's main
        // entries include the group number "soebs_pereduexp_ly".
        if (HRStringUtils.equals(entity, "soebs_cadrefile")){
            Long fileViewId =
                (Long) this.getView().getParentView().getParentView().getModel().getValue("fileview_id");
            List<HashMap<String, Object>> mainEntryList = FileViewUtil.getMainEntryList(fileViewId, "");
            boolean haveFileView = mainEntryList.stream()
                .anyMatch(map -> HRStringUtils.equals(String.valueOf(map.get("groupnumber")),
                    "soebs_pereduexp_ly"));
            if (!haveFileView){
                this.getView().setVisible(Boolean.FALSE, "ishighestdegree");
            }
        }
        // Same check for the cadre file snapshot, against the group number "soebs_pereduexp_sly".
        if (HRStringUtils.equals(entity, "soebs_cadrefilesnap")){
            Long fileViewId =
                (Long) this.getView().getParentView().getParentView().getModel().getValue("fileview_id");
            List<HashMap<String, Object>> mainEntryList = FileViewUtil.getMainEntryList(fileViewId, "");
            boolean haveFileView = mainEntryList.stream()
                .anyMatch(map -> HRStringUtils.equals(String.valueOf(map.get("groupnumber")),
                    "soebs_pereduexp_sly"));
            if (!haveFileView){
                this.getView().setVisible(Boolean.FALSE, "ishighestdegree");
            }
        }

        // The OCR tips panel added in beforeBindData is hidden for the backup cadre file.
        if(HRStringUtils.equals(entity, "soebs_bakcadrefile")){
            this.getView().setVisible(Boolean.FALSE, "ocrtips");
        }

    }

    private void setSchoolrecord(long graduateschoolId) {

        // Only the "other school" id allows entering a school record; any other school clears the
        // value and locks the field.
        if (graduateschoolId == HspmCommonConstants.OTHER_SCHOOL_BOID.longValue()) {
            this.getView().setEnable(Boolean.TRUE, "schoolrecord");
        } else {
            this.getModel().getDataEntity().set("schoolrecord", null);
            this.getView().setEnable(Boolean.FALSE, "schoolrecord");
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);

        String key = args.getProperty().getName();
        // Only the first change-set entry is read, so a change is handled as a single-row edit.
        Object newValue = args.getChangeSet()[0].getNewValue();

        switch (key) {
            case "graduateschool":
                DynamicObject graduateschoolDy = (DynamicObject) newValue;
                if (graduateschoolDy == null) {
                    this.getModel().getDataEntity().set("schoolrecord", null);
                    this.getView().setEnable(Boolean.FALSE, "schoolrecord");
                } else {
                    long graduateschoolId = graduateschoolDy.getLong("id");
                    setSchoolrecord(graduateschoolId);
                }
                // Redraws the field so a cleared or re-enabled schoolrecord shows at once.
                this.getView().updateView("schoolrecord");
                break;
            case "ishighestdegree":
                if (HRObjectUtils.isEmpty(newValue)) {
                    // An empty value returns from the whole method, so the attachment branch below
                    // is not reached for this key.
                    return;
                }
                // The tip is shown only when the flag is switched on.
                if ((Boolean)newValue) {
                    this.getView().showTipNotification(ResManager.loadKDString("本教育经历将成为最高学历。",
                        "FileManageLyEduExpPlugin_0", "hr-hspm-formplugin", new Object[0]));
                }
                break;
            case "iscadrehighestdegree":
                if (HRObjectUtils.isEmpty(newValue)) {
                    return;
                }
                if (this.getModel().getDataEntity().containsProperty("edunature_id")){
                    long degreeId = this.getModel().getDataEntity().getLong("edunature_id");
                    // A tip appears only for natures 1010 or 1020 and only when the flag is
                    // switched on.
                    if (isSysDegree(degreeId) && (Boolean) newValue) {
                        showDegreeTip(degreeId);
                    }
                }
                break;
            default:
                break;
        }
        // OCR runs only when the new attachment list holds at least one id absent from the old
        // list. Example: old [5,7], new [5,7,9] leaves [9], so OCR runs; old [5,7], new [5] leaves
        // nothing, so it returns.
        if ("attachmentfield".equals(key)) {
            DynamicObjectCollection attachmentValue = (DynamicObjectCollection) newValue;
            if (attachmentValue == null || attachmentValue.isEmpty()) {
                return;
            }
            // 为增加附件时需要判断一下,新增的附件是否为空
            Object oldValue = args.getChangeSet()[0].getOldValue();
            DynamicObjectCollection attachmentsOld = (DynamicObjectCollection) oldValue;
            if (attachmentsOld != null && !attachmentsOld.isEmpty()) {
                List<Long> collectOldIds = attachmentsOld.stream()
                    .map(dy -> dy.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toList());
                List<Long> collectNewIds = attachmentValue.stream()
                    .map(dy -> dy.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toList());
                collectNewIds.removeAll(collectOldIds);
                if (collectNewIds.size() == 0) {
                    return;
                }
            }
            // 获取当前选中的证书类别id
            int entryCurrentRowIndex = this.getModel().getEntryCurrentRowIndex("expcert");
            long educerttypeId = this.getModel().getEntryRowEntity("expcert", entryCurrentRowIndex)
                .getLong("certtype.id");
            // OCR识别
            DynamicObject attachmentDy = attachmentValue.get(0).getDynamicObject("fbasedataid");
            // The URL passed is that of the first attachment in the new list.
            pereduexpinfoOcrHelper.setOCRValueNew(this.getView(), educerttypeId, attachmentDy.getString("url"));
        }
    }

    private boolean isSysDegree(long degreeId) {
        // True only for the two natures that may carry the cadre highest-degree flag;
        // beforeDoOperation applies the same pair.
        return 1010L == degreeId || 1020L == degreeId;
    }

    private void showDegreeTip(long degreeId) {
        // The tip for 1010 names ordinary full-time study, the one for 1020 non-full-time; any
        // other id shows nothing.
        if (degreeId == 1010L) {
            this.getView()
                    .showTipNotification(
                            ResManager.loadKDString("本教育经历将成为该干部普通全日制最高学历。", "PereduexpinfoEditPlugin_3", "sihc-soebs-formplugin", new Object[0]));
        }
        if (degreeId == 1020L) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("本教育经历将成为该干部非全日制最高学历。", "PereduexpinfoEditPlugin_5", "sihc-soebs-formplugin", new Object[0]));
        }
    }

    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();

        if ("save".equals(operateKey)) {
            DynamicObject[] pending = pendingHighestDegreeUpdates;
            // The field is cleared before the success check, so updates prepared for a failed save
            // are never carried into a later one.
            pendingHighestDegreeUpdates = null;
            if (pending != null && operationResult != null && operationResult.isSuccess()) {
                pereduexpinfoRepository.save(pending);
            }
        }

        if ("save".equals(operateKey) && operationResult != null && operationResult.isSuccess()) {
            IFormView parentView = this.getView().getParentView();
            // Only a list parent is refreshed, and sendFormAction pushes that refresh to the
            // client.
            if (parentView instanceof IListView) {
                ((IListView)parentView).refresh();
                getView().sendFormAction(parentView);
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // 根据key，判断点击事件
        Control control = (Control) evt.getSource();
        // 根据key拿到点击的控件对象
        String key = control.getKey();
        if (HRStringUtils.equals(LABEL_HREFADDCERT, key)) {
            // 获取已有附件的证书类型id
            Set<String> educerttypeIdSet = hasAttachmentEducerttypeIdSet();
            // 打开选择类别窗口
            FormShowParameter showParameter = openEducerttypeAttachForm(educerttypeIdSet);
            getView().showForm(showParameter);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The consistency checks read the parent view's custom params and run only when both
        // billFormId and fileId are present.
        FormShowParameter formShowParameter = getView().getParentView().getFormShowParameter();
        String billFormId = (String)formShowParameter.getCustomParam("billFormId");
        Long fileId = (Long)formShowParameter.getCustomParam("fileId");
        if (Objects.nonNull(billFormId) && Objects.nonNull(fileId)) {
            // 校验数据是否发生变化
            CadreFileQueryService cadreFileQueryService = new CadreFileQueryService();
            Boolean cadreFileChanged = cadreFileQueryService.getCadreFileChanged(billFormId, fileId);
            Set<String> formIds = Sets.newHashSet("soebs_cadrefile", "soebs_bakcadrefile");
            // Only the live and backup cadre files are checked for changes; any other form id
            // skips straight to the manage-org check.
            if (formIds.contains(billFormId) && cadreFileChanged) {
                args.setCancel(true);
                getView().showTipNotification(ResManager.loadKDString("数据已发生变化，请重新操作。", "AddBakCadrePeriodPlugin_0",
                    "sihc-soebs-formplugin", new Object[0]));
                return;
            }

            // A managing-org change is checked only for the live cadre file, against this view's
            // check-right app id.
            if (HRStringUtils.equals(billFormId, "soebs_cadrefile")) {
                boolean changeManageOrg =
                    cadreFileQueryService.isChangeManageOrg(fileId, getView().getFormShowParameter().getCheckRightAppId());
                if (changeManageOrg) {
                    args.setCancel(true);
                    getView().showTipNotification(ResManager.loadKDString("数据已发生变化，请重新操作。", "AddBakCadrePeriodPlugin_0",
                        "sihc-soebs-formplugin", new Object[0]));
                    return;
                }
            }

        }
        FormOperate formOperate = (FormOperate)args.getSource();
        // All three operation keys validate the flag, but only "save" prepares updates to the
        // other records.
        if(HRStringUtils.equals(formOperate.getOperateKey(),"update") || HRStringUtils.equals(formOperate.getOperateKey(),"do_save") || HRStringUtils.equals(formOperate.getOperateKey(),"save")){
            if (this.getModel().getDataEntity().containsProperty("edunature_id")&& this.getModel().getDataEntity().containsProperty("iscadrehighestdegree")) {
                Object eduNature = this.getModel().getValue("edunature");
                boolean cadreHighDegree = (boolean)this.getModel().getValue("iscadrehighestdegree");
                long eduNatureId = 0;
                if (eduNature instanceof DynamicObject){
                    eduNatureId = ((DynamicObject)eduNature).getLong("id");
                }

                // A missing nature gives id 0, so a set flag with no nature is also rejected.
                // Example: nature 1030 with the flag on cancels the operation.
                if (eduNatureId != 1010L && eduNatureId != 1020L && cadreHighDegree) {

                    this.getView().showTipNotification(ResManager.loadKDString("仅“学历性质”为“普通全日制”、“非全日制”时，“干部最高学历”可填写为“是”", "EducationExpEditPlugin_14", "sihc-soebs-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
            }
            // Runs inside beforeDoOperation, so the changes to the other records are prepared here
            // and written in afterDoOperation once this record's own save succeeds.
            if(HRStringUtils.equals(formOperate.getOperateKey(),"save")){
                // 修改人员的最高学历
                DynamicObject dataEntity = this.getModel().getDataEntity(true);
                insertPereduexpIshighestdegree(dataEntity);
            }
        }
    }

    /**
     * 保存的时候，判断人员是否存在教育经历，如果存在，判断当前教育经历是否为最高学历，如果是则修改其余的教育经历为非最高学历。
     *
     * @param dataEntity
     */
    private void insertPereduexpIshighestdegree(DynamicObject dataEntity) {

        List<DynamicObject> updateDyList = new ArrayList<>(10);

        // Fetches the person's main education records for the same global person and nature, then
        // drops the record being edited by id.
        long globalPersonId = dataEntity.getLong("employee.globalperson.id");
        long edunature = dataEntity.getLong("edunature.id");

        // 根据人员id获取人员所有的主要教育经历--过滤当前的经历
        DynamicObject[] mainPereduexpDyArr =
            pereduexpinfoRepository.queryMainPereduexpByGlobalPersonId(globalPersonId, edunature);
        // 过滤当前编辑的教育经历--适用于编辑教育经历的（请排除当前教育经历）
        mainPereduexpDyArr = Arrays.stream(mainPereduexpDyArr)
                .filter(dy -> !Objects.equals(dy.getLong("id"), dataEntity.getLong("id")))
                .toArray(DynamicObject[]::new);

        // With no other record of that nature, the current one gets the flag whenever the nature
        // is 1010 or 1020.
        if (mainPereduexpDyArr.length == 0) {

            if (PropertyHelper.existProperty(dataEntity, "iscadrehighestdegree") && (edunature == 1010L || edunature == 1020L)) {
                dataEntity.set("iscadrehighestdegree", "1");
            }
        } else {

            if (PropertyHelper.existProperty(dataEntity, "iscadrehighestdegree")) {
                boolean ishighestdegree = dataEntity.getBoolean("iscadrehighestdegree");
                // If the current record holds the flag, every other record is set to "0"; if not,
                // the first other record returned is set to "1". Example: others [A,B] with the
                // flag on become A=0, B=0; with it off only A becomes 1.
                if (ishighestdegree) {
                    // 设置其他数据的iscadrehighestdegree = false;并更新
                    Arrays.stream(mainPereduexpDyArr).forEach(mainPereduexpDy1 -> {
                        if (dataEntity.getDataEntityType().getProperties().containsKey("initstatus")){
                            dataEntity.set("initstatus","2");
                        }
                        mainPereduexpDy1.set("iscadrehighestdegree", "0");
                    });
                    updateDyList.addAll(Arrays.asList(mainPereduexpDyArr));
                } else {
                    DynamicObject mainPereduexpDy = mainPereduexpDyArr[0];
                    mainPereduexpDy.set("iscadrehighestdegree", "1");
                    updateDyList.add(mainPereduexpDy);
                }
            }
        }

        // 更新数据
        pendingHighestDegreeUpdates = null;
        if (!CollectionUtils.isEmpty(updateDyList)) {
            pendingHighestDegreeUpdates = updateDyList.toArray(new DynamicObject[] {});
        }
    }

    /**
     * 获取有附件的证书类型信息
     */
    private Set<String> hasAttachmentEducerttypeIdSet() {
        // Collects the distinct certificate type ids of the expcert rows, skipping rows with no
        // type; repeated types collapse into one entry.
        Set<String> educerttypeIdSet = new HashSet<>(16);
        DynamicObjectCollection entry = getModel().getEntryEntity("expcert");
        if (entry != null && !entry.isEmpty()) {
            for (DynamicObject row : entry) {
                String certtypeId = row.getString("certtype.id");
                if (!ObjectUtils.isEmpty(certtypeId)) {
                    educerttypeIdSet.add(row.getString("certtype.id"));
                }
            }
        }
        return educerttypeIdSet;
    }

    /**
     * 打开证书类别选择窗口
     *
     * @param educerttypeIdSet 已有附件的证书类别id
     */
    public FormShowParameter openEducerttypeAttachForm(Set<String> educerttypeIdSet) {
        // Serialises the id set to JSON as the "hasAttachEducerttype" param and attaches the close
        // callback, so the chooser's result returns to this plugin.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("soebs_neweduattach");
        showParameter.setCustomParam("hasAttachEducerttype", SerializationUtils.toJsonString(educerttypeIdSet));
        showParameter.setCloseCallBack(new CloseCallBack(this, CHOOSEEDUATTACH_CLOSECALLBACK));
        // The chooser opens without a separate permission check.
        showParameter.setHasRight(true);
        OpenStyle style = getOpenStyle();
        showParameter.setOpenStyle(style);
        return showParameter;
    }

    private OpenStyle getOpenStyle() {
        OpenStyle style = new OpenStyle();
        // 设置弹出页面大小
        StyleCss cssValue = new kd.bos.form.StyleCss();
        cssValue.setWidth("880px");
        cssValue.setHeight("600px");
        style.setInlineStyleCss(cssValue);
        // The chooser is modal at a fixed 880 by 600 pixels.
        style.setShowType(ShowType.Modal);
        return style;
    }

}
