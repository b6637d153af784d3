/*
 * Configures a cadre-file detail form from the custom parameters it is opened with. Before
 * binding, it prefills employee and assignment on new records. After binding, it applies the
 * "fileview" scheme, which hides fields, sets labels, required flags and edit state, and then
 * locks forms according to the opening "entity". Before each operation it rechecks the file,
 * reapplies required flags, validates required attachment panels on save, and routes "modify" by
 * the cached showType. In form mode, propertyChanged stores old values in the page cache;
 * confirmCallBack restores them when the user exits without saving, and a successful save clears
 * them.
 */
package kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HREntityHelper;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hspm.common.constants.HspmCommonConstants;
import kd.sihc.soebs.business.util.FileViewUtil;

/**
 * hspm-根据页面布局配置字段字段
 **/
public final class ERManFileCommonAttPlugin extends AbstractFormPlugin implements HspmCommonConstants, ItemClickListener {
    private static final Log logger = LogFactory.getLog(ERManFileCommonAttPlugin.class);

    /**
     * Page-cache key for a Base64-serialized map from field name to the value it held before its
     * first edit in form mode. propertyChanged writes it, confirmCallBack reads it to undo edits,
     * and both a successful save and a completed undo set it to null.
     */
    private static final String CACHE_PROPERTY_CHANGE_ITEM = "cache_property_change_item";

    /**
     * The showType value for a page shown inline. Any other value, including "" when the parameter
     * is absent, takes the separate edit-page path in beforeDoOperation and afterDoOperation.
     */
    private static final String FORM = "form";

    /**
     * Prefills the link fields from the show parameters and hides them, so the user never edits
     * the employee or assignment a record belongs to.
     */
    @Override
    public void beforeBindData(EventObject args) {
        super.beforeBindData(args);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        Object employee = formShowParameter.getCustomParam("employee");
        //初始员工信息、工作履历
        Object assigment = formShowParameter.getCustomParam("assignment");
        //附加动态显示和保存视图
        Object showTypeObj = formShowParameter.getCustomParam("showType");
        // A missing parameter becomes "", so later FORM.equals checks treat it as non-form mode.
        String showType = showTypeObj == null ? "" : showTypeObj.toString();
        // Cached because the operation, close and property-change handlers read the mode from the
        // page cache, not from the show parameter.
        getPageCache().put("showType", showType);
        OperationStatus status = formShowParameter.getStatus();
        // Names of the entity's properties, used so setValue and setVisible run only when the
        // field exists on this form's entity.
        List<String> fieldList = getModel().getDataEntityType().getProperties().stream().map(IMetadata::getName).collect(Collectors.toList());
        // Prefilling happens only for new records; edited or viewed records keep their stored
        // links.
        if (OperationStatus.ADDNEW.getValue() == status.getValue()) {
            if (employee != null && fieldList.contains("employee")) {
                // The parameter's string form must parse as a long (for example "1024" gives
                // 1024L); any other text throws NumberFormatException.
                long employeeId = Long.parseLong(employee.toString());
                getModel().setValue("employee", employeeId);
                // Resets the changed flag so the prefill alone does not count as a user edit,
                // which beforeClosed would otherwise treat as unsaved changes.
                getModel().setDataChanged(false);
            }
            if (assigment != null && fieldList.contains("assignment")) {
                long assigmentId = Long.parseLong(assigment.toString());
                getModel().setValue("assignment", assigmentId);
                getModel().setDataChanged(false);
            }
        }

        // Hidden in every status, not only for new records.
        if (fieldList.contains("employee")) {
            getView().setVisible(false, "employee");
        }
        if (fieldList.contains("assignment")) {
            getView().setVisible(false, "assignment");
        }
    }

    /**
     * Applies the scheme view, then restricts editing by the type of file the form was opened
     * from, passed as the "entity" parameter.
     */
    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        String formId = formShowParameter.getFormId();
        Object fileView = formShowParameter.getCustomParam("fileview");
        // Without a scheme parameter the method returns here, so the per-entity locking below is
        // also skipped.
        if (fileView == null) {
            return;
        }
        long fileViewId = 0L;
        // The scheme arrives either as a DynamicObject, whose "id" is used, or as a value whose
        // string form parses as a long.
        if (fileView instanceof DynamicObject) {
            fileViewId = ((DynamicObject) fileView).getLong("id");
        } else {
            fileViewId = Long.parseLong(fileView.toString());
        }
        //按方案视图重新设置字段
        if (fileViewId != 0L) {
            // An id of 0 means no scheme, so fields keep their designed layout.
            dealFileView(formId, fileViewId);
        }
        String entity = (String) formShowParameter.getCustomParam("entity");
        // Whether the parent is a list view decides the lock style below: under a list the form
        // becomes VIEW and loses bar_modify; otherwise only titleapanel is hidden.
        IFormView parentView = getView().getParentView();
        //历史干部需要对相关信息录入，相关信息可以设置为可编辑
        if (HRStringUtils.equals(entity, "soebs_bakcadrefile")) {
            List<String> enableEditEntityList = new ArrayList<>(10);
            enableEditEntityList.add("soebs_rotationinfo_ly");
            enableEditEntityList.add("soebs_taketemposinfo_ly");
            enableEditEntityList.add("soebs_helpbuildinfo_ly");
            // For soebs_bakcadrefile, every form except the three listed is locked.
            if (!(parentView instanceof IListView) && !enableEditEntityList.contains(formId)) {
                getView().setVisible(false, "titleapanel");
            }
            if (parentView instanceof IListView && !enableEditEntityList.contains(formId)) {
                getView().setStatus(OperationStatus.VIEW);
                getView().setVisible(false, "bar_modify");
            }
        }
        //干部相关信息不允许编辑
        if (HRStringUtils.equals(entity, "soebs_cadrefile")) {
            List<String> notEnableEditEntityList = new ArrayList<>(10);
            notEnableEditEntityList.add("soebs_assignment_ly");
            notEnableEditEntityList.add("soebs_appointremoverel_ly");
            notEnableEditEntityList.add("soebs_empcadre_ly");
            // Here the list is inverted: only the three listed forms are locked, and all others
            // stay editable.
            if (!(parentView instanceof IListView) && notEnableEditEntityList.contains(formId)) {
                getView().setVisible(false, "titleapanel");
            }
            if (parentView instanceof IListView && notEnableEditEntityList.contains(formId)) {
                getView().setStatus(OperationStatus.VIEW);
                getView().setVisible(false, "bar_modify");
            }
        }
        //档案快照仅允许编辑履历追踪信息
        if (HRStringUtils.equals(entity, "soebs_cadrefilesnap")) {
            List<String> enableEditEntityList = new ArrayList<>(10);
            enableEditEntityList.add("soebs_cadrerestrack_ly");
            // For snapshots, soebs_cadrerestrack_ly is the only form left editable.
            if (!(parentView instanceof IListView) && !enableEditEntityList.contains(formId)) {
                getView().setVisible(false, "titleapanel");
            }
            if (parentView instanceof IListView && !enableEditEntityList.contains(formId)) {
                getView().setStatus(OperationStatus.VIEW);
                getView().setVisible(false, "bar_modify");
            }
        }
        //后备干部档案快照仅允许编辑履历追踪信息
        if (HRStringUtils.equals(entity, "soebs_bakcadrefilesnap")) {
            List<String> enableEditEntityList = new ArrayList<>(10);
            enableEditEntityList.add("soebs_cadrerestrack_ly");
            if (!(parentView instanceof IListView) && !enableEditEntityList.contains(formId)) {
                getView().setVisible(false, "titleapanel");
            }
            if (parentView instanceof IListView && !enableEditEntityList.contains(formId)) {
                getView().setStatus(OperationStatus.VIEW);
                getView().setVisible(false, "bar_modify");
            }
        }
        //后备干部档案快照仅允许编辑履历追踪信息
        if (HRStringUtils.equals(entity, "soebs_bakcadrefilesnap")) {
            List<String> enableEditEntityList = new ArrayList<>(10);
            enableEditEntityList.add("soebs_cadrerestrack_ly");
            if (!(parentView instanceof IListView) && !enableEditEntityList.contains(formId)) {
                getView().setVisible(false, "titleapanel");
            }
            if (parentView instanceof IListView && !enableEditEntityList.contains(formId)) {
                getView().setStatus(OperationStatus.VIEW);
                getView().setVisible(false, "bar_modify");
            }
        }
    }

    /**
     * @param formId     表单标识
     * @param fileViewId 方案视图
     * @description 方案重新回填
     * @return void
     */
    private void dealFileView(String formId, long fileViewId) {
        String entity = FileViewUtil.getEntityByPageNumber(fileViewId, formId, "0");
        Map<String, Map<String, Object>> fieldMap = FileViewUtil.getFileViewField(fileViewId, formId, "0");
        logger.info("deal fileview formId:{},fileViewId:{},fieldMap:{}", formId, fileViewId, fieldMap);
        // A null or empty scheme leaves the form unchanged and writes no "fieldname" cache.
        if (fieldMap == null || fieldMap.size() == 0) {
            return;
        }
        //缓存方案中的字段标识
        String fieldStr = String.join(",", fieldMap.keySet());
        // Comma-joined scheme keys in keySet order; for keys name and gender this stores
        // "name,gender".
        getView().getPageCache().put("fieldname", fieldStr);
        Map<String, IDataEntityProperty> allFields = HREntityHelper.getAllFields(entity);
        allFields.forEach((key, value) -> {
            if (fieldMap.get(key) == null) {
                // Hides the field through the view and also on the control itself, so it stays
                // hidden even when the control exists apart from the view's visibility state.
                getView().setVisible(false, key);
                Control control = getView().getControl(key);
                if (control != null) {
                    control.setInvisible(true);
                    control.setVisibleIntegerVal(0);
                }
            } else {
                // Only fields that have a control on this form get labels, required flags and edit
                // state; the rest are skipped silently.
                FieldEdit control = getControl(key);
                if (control != null) {
                    Map<String, Object> map = fieldMap.get(key);
                    FileViewUtil.updateFieldName(getView(), map, key);
                    // May be null when the scheme entry has no "isrequired" value; it is passed on
                    // unchanged.
                    Boolean isMustInput = (Boolean) map.get("isrequired");
                    IDataEntityProperty property = getModel().getProperty(key);
                    // Only these three property kinds expose a required condition; other kinds
                    // keep their designed required setting.
                    if (property instanceof FieldProp) {
                        String condition = ((FieldProp) property).getMustInputCondition();
                        setFieldShowMust(entity, key, control, isMustInput, condition);
                    } else if (property instanceof BasedataProp) {
                        String condition = ((BasedataProp) property).getMustInputCondition();
                        setFieldShowMust(entity, key, control, isMustInput, condition);
                    } else if (property instanceof MulBasedataProp) {
                        String condition = ((MulBasedataProp) property).getMustInputCondition();
                        setFieldShowMust(entity, key, control, isMustInput, condition);
                    }
                    // 分录设置必录
                    if (Boolean.TRUE.equals(isMustInput) && value.getParent() instanceof EntryType) {
                        ((EntryType) value.getParent()).setMustIuput(true);
                    }
                    // The edit flag is set on the header control and, for fields inside an entry,
                    // again with row index -1 for the entry's rows.
                    Boolean isEdit = (Boolean) map.get("isedit");
                    getView().setEnable(isEdit, key);
                    if (value.getParent() instanceof EntryType) {
                        getView().setEnable(isEdit, -1, key);
                    }
                }
            }
        });
        //针对附件进行单独处理，根据方案重新设置字段属性
        List<String> attachmentKeyList = getAttachmentKeyList(getView());
        // Panels absent from the scheme are hidden the same way as fields; panels present only get
        // their edit state.
        attachmentKeyList.forEach(attach -> {
            if (fieldMap.get(attach) == null) {
                getView().setVisible(false, attach);
                Control control = getView().getControl(attach);
                if (control != null) {
                    control.setInvisible(true);
                    control.setVisibleIntegerVal(0);
                }
            } else {
                Control control = getControl(attach);
                if (control != null) {
                    Map<String, Object> map = fieldMap.get(attach);
                    //附件仅设置可编辑状态
                    getView().setEnable((Boolean) map.get("isedit"), attach);
                }
            }
        });
    }

    /**
     * @param entity      实体标识
     * @param key         字段标识
     * @param control     字段控件
     * @param isMustInput 方案中是否必录
     * @param condition   字段的必录条件
     * @description 未配置必录条件时按方案设置字段必录
     * @return void
     */
    private void setFieldShowMust(String entity, String key, FieldEdit control, Boolean isMustInput, String condition) {
        // 字段配置了mustInputCondition时不覆盖其必录设置
        if (condition == null) {
            // Runs only when the field has no required condition, so a condition set in the design
            // is never overridden by the scheme.
            control.setMustInput(isMustInput);
        } else {
            logger.info("{},{} have mustInputCondition,donot set must input", entity, key);
        }
    }

    /**
     * 获取附件控件Key集合
     */
    public List<String> getAttachmentKeyList(IFormView view) {
        // Looks up the panels of the form this view shows.
        return getAttachmentKeyByFormId(view.getFormShowParameter().getFormId());
    }

    /**
     * 根据formid获取附件控件
     */
    public List<String> getAttachmentKeyByFormId(String formId) {
        // Reads the form's runtime metadata by its number and collects the key of each
        // AttachmentPanelAp in getItems(). Returns an empty list when the metadata is not
        // FormMetadata or has no items.
        List<String> attachmentKeyList = Lists.newArrayListWithExpectedSize(16);
        String entityKeyId = MetadataDao.getIdByNumber(formId, MetaCategory.Form);

        AbstractMetadata entityData = MetadataDao.readRuntimeMeta(entityKeyId, MetaCategory.Form);
        if (entityData instanceof FormMetadata) {
            List<ControlAp<?>> apList = ((FormMetadata) entityData).getItems();
            if (!CollectionUtils.isEmpty(apList)) {
                for (ControlAp<?> ap : apList) {
                    String key = ap.getKey();
                    if (ap instanceof AttachmentPanelAp) {
                        attachmentKeyList.add(key);
                    }
                }
            }
        }
        return attachmentKeyList;
    }

    /**
     * @param formId     表单标识
     * @param fileViewId 方案视图
     * @description 按方案设置字段必录及可编辑
     * @return void
     */
    private void setFieldMustInput(String formId, long fileViewId) {
        // Like dealFileView, but it also returns when the entity is empty. It changes no
        // visibility and sets the required flag on the control's property, not on the displayed
        // mark. beforeDoOperation calls it before every operation so required checks follow the
        // scheme.
        String entity = FileViewUtil.getEntityByPageNumber(fileViewId, formId, "0");
        Map<String, Map<String, Object>> fieldMap = FileViewUtil.getFileViewField(fileViewId, formId, "0");
        logger.info("deal fileview formId:{},fileViewId:{},fieldMap:{}", formId, fileViewId, fieldMap);
        // An empty entity would give HREntityHelper nothing to look up, so the method stops before
        // the field scan.
        if (fieldMap == null || fieldMap.size() == 0 || HRStringUtils.isEmpty(entity)) {
            return;
        }
        Map<String, IDataEntityProperty> allFields = HREntityHelper.getAllFields(entity);
        allFields.forEach((key, value) -> {
            if (fieldMap.get(key) != null) {
                FieldEdit control = getControl(key);
                if (control != null) {
                    Map<String, Object> map = fieldMap.get(key);
                    IDataEntityProperty property = control.getProperty();
                    Boolean isMustInput = (Boolean) map.get("isrequired");
                    if (property instanceof BasedataProp) {
                        ((BasedataProp) property).setMustInput(isMustInput);
                    } else if (property instanceof FieldProp) {
                        ((FieldProp) property).setMustInput(isMustInput);
                    } else if (property instanceof MulBasedataProp) {
                        ((MulBasedataProp) property).setMustInput(isMustInput);
                    }
                    // The edit state is reapplied to header controls only; entry rows are not
                    // touched here.
                    getView().setEnable((Boolean) map.get("isedit"), key);
                }
            }
        });
    }

    @Override
    public void getEntityType(GetEntityTypeEventArgs getEntityTypeEventArgs) {
        super.getEntityType(getEntityTypeEventArgs);
        MainEntityType originalEntityType = getEntityTypeEventArgs.getOriginalEntityType();
        try {
            getEntityTypeEventArgs.setNewEntityType((MainEntityType) originalEntityType.clone());
        } catch (CloneNotSupportedException ex) {
            // Wraps the checked exception, so a failing clone stops the form from getting an
            // entity type.
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String openEntity = (String) getView().getFormShowParameter().getCustomParam("entity");
        Object fileId = getView().getFormShowParameter().getCustomParam("fileId");
        //校验后备干部档案是否已失效
        if (HRStringUtils.equals(openEntity, "soebs_bakcadrefile")) {
            // Reads only businessstatus of the file named by fileId; a missing row or a status of
            // "-1" cancels the operation and shows a tip.
            DynamicObject dynamicObject = HRBaseServiceHelper.create("soebs_bakcadrefile").queryOriginalOne("businessstatus", fileId);
            if (dynamicObject == null || HRStringUtils.equals(dynamicObject.getString("businessstatus"), "-1")) {
                getView().showTipNotification(ResManager.loadKDString("数据已发生变化，请重新操作。", "ERManFileCommonAttListTplReformPlugin_0",
                        "sihc-soebs-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
        }
        //校验干部档案的管理组织权限
        if (HRStringUtils.equals(openEntity, "soebs_cadrefile")) {
            // The returned map is keyed by file id as a long, so fileId's string form is parsed
            // for the lookup; a false entry cancels the operation.
            Map<Long, Boolean> map = FileViewUtil.validateManageOrg(Collections.singletonList(fileId), getView().getFormShowParameter().getCheckRightAppId());
            if (!map.get(Long.parseLong(String.valueOf(fileId)))) {
                getView().showTipNotification(ResManager.loadKDString("数据已发生变化，请重新操作。", "ERManFileCommonAttListTplReformPlugin_0",
                        "sihc-soebs-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
        }
        FormShowParameter form = getView().getFormShowParameter();
        String formId = form.getFormId();
        Object fileView = form.getCustomParam("fileview");
        // Here the scheme is read only from its string form; an absent parameter gives 0, which
        // makes attachmentValidate pass.
        long fileViewId = fileView == null ? 0L : Long.parseLong(fileView.toString());
        setFieldMustInput(formId, fileViewId);
        AbstractOperate source = (AbstractOperate) args.getSource();
        String operateKey = source.getOperateKey();
        String showType = getPageCache().get("showType");
        // On a failed check, attachmentValidate has already cancelled the save and shown the tip,
        // so the handler just returns.
        if ("save".equals(operateKey) && !attachmentValidate(args, fileViewId, formId)) {
            return;
        }
        if (!FORM.equals(showType) && "modify".equals(operateKey)) {
            //弹出编辑页面
            args.setCancel(true);
            // Opens the same form in edit status inside the parent's container, loading the
            // current record by its "id" value.
            BillShowParameter formShowParameter = new BillShowParameter();
            formShowParameter.setFormId(formId);
            formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            formShowParameter.setStatus(OperationStatus.EDIT);
            formShowParameter.setPkId(getView().getModel().getValue("id"));
            getModel().getDataEntityType();

            String embedformPanel = (String) getView().getFormShowParameter().getCustomParam("embedform_panel");
            // The target container key comes from the "embedform_panel" parameter passed to this
            // form.
            formShowParameter.getOpenStyle().setTargetKey(embedformPanel);
            getView().getParentView().showForm(formShowParameter);
            // Sends the pending actions to the parent view so the parent's client receives the
            // showForm request made on it.
            getView().sendFormAction(getView().getParentView());
        }
        // In form mode, editing happens in place: the operation is cancelled and the page itself
        // switches to EDIT.
        if (FORM.equals(showType) && ("modify".equals(operateKey) || "modifyatt".equals(operateKey))) {
            args.setCancel(true);
            List<String> fieldList = getModel().getDataEntityType().getProperties().stream().map(IMetadata::getName).collect(Collectors.toList());
            if (fieldList.contains("employee")) {
                // Copies the employee id from the parent model into this record before editing
                // starts.
                DynamicObject employee = (DynamicObject) getView().getParentView().getModel().getValue("employee");
                Long employeeId = employee.getLong("id");
                getView().getModel().setValue("employee", employeeId);
                // Clears the changed flag so this refill is not reported as unsaved changes when
                // the page closes.
                getModel().setDataChanged(false);
            }
            getView().setStatus(OperationStatus.EDIT);
        }
    }

    /**
     * 提交前校验必录的附件是否有值,如果有值则提交
     *
     * @param args       操作事件参数
     * @param fileViewId 方案id
     * @param formId     页面资源编码
     */
    private boolean attachmentValidate(BeforeDoOperationEventArgs args, long fileViewId, String formId) {

        // With no scheme, attachments have no required rules.
        if (fileViewId == 0L) {
            return true;
        }

        // Panel key to localized panel name, taken from the form's runtime metadata.
        Map<String, String> attachmentMap = getAttachmentMap(getView());
        Map<String, Map<String, Object>> allFieldMap = FileViewUtil.getFileViewField(fileViewId, formId, "0");

        if (allFieldMap == null || allFieldMap.size() == 0) {
            return true;
        }

        // Collects the names of required attachment panels that hold no files. For empty panels A
        // and B, tips becomes A”、“B, and the message renders as “A”、“B”. If any name is collected,
        // the operation is cancelled and a single tip is shown.
        StringBuilder tips = new StringBuilder();
        for (Map.Entry<String, String> entries : attachmentMap.entrySet()) {
            String attachmentKey = entries.getKey();
            String name = entries.getValue();
            Map<String, Object> fieldMap = allFieldMap.get(attachmentKey);

            // Only panels the scheme marks isrequired TRUE are checked; a null or false value, or
            // a panel absent from the scheme, is skipped.
            if (HRMapUtils.isNotEmpty(fieldMap) && Boolean.TRUE.equals(fieldMap.get("isrequired"))) {
                AttachmentPanel attachmentPanel = (AttachmentPanel) getView().getControl(attachmentKey);
                // A panel with at least one attachment passes; null or empty data counts as
                // missing.
                List<Map<String, Object>> attachmentData = attachmentPanel.getAttachmentData();

                if (attachmentData != null && !attachmentData.isEmpty()) {
                    continue;
                }

                if (HRStringUtils.isNotEmpty(tips.toString())) {
                    tips.append("”").append("、").append("“");
                }
                tips.append(name);
            }
        }
        if (HRStringUtils.isNotEmpty(tips.toString())) {
            args.setCancel(true);
            String tip = ResManager.loadKDString("请按要求填写“{0}”。", "ERManFileCommonAttPlugin_0",
                    "hr-hspm-formplugin", new Object[]{tips});
            getView().showTipNotification(tip);
            return false;
        }
        return true;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        String showType = getPageCache().get("showType");
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        if (operationResult != null && operationResult.isSuccess()) {
            //表单内显示时保存后切换为查看状态
            if (FORM.equals(showType) && "save".equals(operateKey)) {
                afterDoOperationEventArgs.getOperationResult().getSuccessPkIds();
                // In form mode, a successful save returns the view to view status, refreshes it
                // and forgets the old values recorded for an exit without saving.
                getView().setStatus(OperationStatus.VIEW);
                getView().updateView();
                getView().getPageCache().putBigObject(CACHE_PROPERTY_CHANGE_ITEM, null);
            }
            //编辑页面保存后关闭弹窗
            if (!FORM.equals(showType) && "save".equals(operateKey)) {
                // Sends the saved bill numbers to the parent before closing, so the opener gets
                // them back.
                getView().returnDataToParent(operationResult.getBillNos());
                getView().close();
            }
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent beforeClosedEvent) {
        super.beforeClosed(beforeClosedEvent);
        String showType = getPageCache().get("showType");
        if (FORM.equals(showType)) {
            //设置[已修改数据]即将关闭
            beforeClosedEvent.setCheckDataChange(true);
            Object returnData = getView().getReturnData();
            // Cancelled before the checks, so even the prompt path keeps the page open.
            beforeClosedEvent.setCancel(true);
            if (returnData == null && this.getModel().getDataChanged()) {
                this.clickCloseChanged();
                return;
            }
            // With no unsaved changes, the page simply returns to view status.
            getView().setStatus(OperationStatus.VIEW);
        }
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
    }

    /**
     * Shows a confirm whose Cancel button returns to editing and whose Yes button exits without
     * saving. The model's change description is the detail text, and the answer comes back to
     * confirmCallBack under id "closeCancelBack".
     */
    protected void clickCloseChanged() {
        HashMap<Integer, String> btnNameMaps = new HashMap<>(16);
        btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager
                .loadKDString("返回编辑", "ERManFileCommonAttSingleReformPlugin_0", "hr-hspm-formplugin", new Object[0]));
        btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager
                .loadKDString("直接退出", "ERManFileCommonAttSingleReformPlugin_1", "hr-hspm-formplugin", new Object[0]));
        // The line separator fills %s, putting the loss warning on its own line.
        String msg = ResManager
                .loadKDString("检测到您有更改内容，是否不保存直接退出？%s若直接退出，将丢失这些更改。",
                "ERManFileCommonAttSingleReformPlugin_2", "hr-hspm-formplugin", new Object[]{System.lineSeparator()});
        String changeDesc = this.getModel().getChangeDesc();
        getView().showConfirm(msg, changeDesc, MessageBoxOptions.OKCancel, ConfirmTypes.Save, new ConfirmCallBackListener("closeCancelBack", this), btnNameMaps);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        if (HRStringUtils.equals(messageBoxClosedEvent.getCallBackId(), "closeCancelBack") && HRStringUtils.equals("Yes", messageBoxClosedEvent.getResultValue())) {
            getView().setStatus(OperationStatus.VIEW);
            String changeCache = getView().getPageCache().getBigObject(CACHE_PROPERTY_CHANGE_ITEM);
            //缓存中保存了字段修改前的值，直接退出时还原
            if (changeCache != null) {
                Map<String, Object> cacheMap = (Map<String, Object>) SerializationUtils.deSerializeFromBase64(changeCache);
                // If the cache yields null, the handler returns here, before the cache is cleared
                // below.
                if (cacheMap == null) {
                    getView().setStatus(OperationStatus.VIEW);
                    return;
                }
                cacheMap.forEach((key, value) -> {
                    // 多语字段按当前语言取值还原
                    if (value instanceof LocaleDynamicObjectCollection) {
                        // For a multilingual value, the entry whose "localeid" matches the request
                        // locale (for example "zh_CN") is picked and its value under the same
                        // field key is restored; with no match the field becomes "".
                        String localString = RequestContext.get().getLang().getLocale().toString();
                        List<DynamicObject> localeList = ((LocaleDynamicObjectCollection) value).stream()
                                .filter(locale -> localString.equals(locale.get("localeid")))
                                .collect(Collectors.toList());
                        if (!localeList.isEmpty()) {
                            getView().getModel().setValue(key, localeList.get(0).get(key));
                        } else {
                            getView().getModel().setValue(key, "");
                        }
                    } else {
                        // Restoring through setValue fires propertyChanged again, but those fields
                        // are already in the cache, so their first recorded values are kept.
                        getView().getModel().setValue(key, value);
                    }
                });
            }
            //清除原有缓存
            getView().getPageCache().putBigObject(CACHE_PROPERTY_CHANGE_ITEM, null);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs changedArgs) {
        //获取动态修改前值
        String showType = getPageCache().get("showType");
        if (FORM.equals(showType)) {
            String propertyName = changedArgs.getProperty().getName();
            ChangeData[] changeSet = changedArgs.getChangeSet();
            // Used only when no cache exists yet, starting the map with this first change.
            Map<String, Object> map = new HashMap<>(16);
            String cacheChangeData = getView().getPageCache().getBigObject(CACHE_PROPERTY_CHANGE_ITEM);
            if (cacheChangeData == null) {
                // Only the first entry of the change set is recorded, keyed by field name. A later
                // change to the same field keeps the value that was recorded first.
                map.put(propertyName, changeSet[0].getOldValue());
                getView().getPageCache().putBigObject(CACHE_PROPERTY_CHANGE_ITEM, SerializationUtils.serializeToBase64(map));
            } else {
                // Later changes deserialize the stored map and add the field only if it is absent,
                // then store the map back.
                Map<String, Object> cacheMap = (Map<String, Object>) SerializationUtils.deSerializeFromBase64(cacheChangeData);
                if (!cacheMap.containsKey(propertyName)) {
                    cacheMap.put(propertyName, changeSet[0].getOldValue());
                }
                getView().getPageCache().putBigObject(CACHE_PROPERTY_CHANGE_ITEM, SerializationUtils.serializeToBase64(cacheMap));
            }

        }
    }

    /**
     * 获取附件控件Key与名称
     */
    public static Map<String, String> getAttachmentMap(IFormView view) {
        //取出页面中的所有附件控件
        Map<String, String> attachmentMap = Maps.newHashMapWithExpectedSize(16);

        // Resolves the form number to its metadata id, then loads the runtime form metadata by
        // that id.
        String entityKeyId = MetadataDao.getIdByNumber(view.getFormShowParameter().getFormId(), MetaCategory.Form);

        AbstractMetadata entityData = MetadataDao.readRuntimeMeta(entityKeyId, MetaCategory.Form);
        if (entityData instanceof FormMetadata) {
            List<ControlAp<?>> apList = ((FormMetadata) entityData).getItems();
            if (!CollectionUtils.isEmpty(apList)) {
                for (ControlAp<?> ap : apList) {
                    String key = ap.getKey();
                    if (ap instanceof AttachmentPanelAp) {
                        // The name in the current locale, used in the tip that attachmentValidate
                        // shows.
                        String name = ap.getName().getLocaleValue();
                        attachmentMap.put(key, name);
                    }
                }
            }
        }
        return attachmentMap;
    }
}
