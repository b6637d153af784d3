/*
 * Edits a multi-view file configuration bill. The bill holds a head-area entry of portrait fields,
 * an on-screen group entry (maingroupentity) whose rows each carry text, image and attachment
 * field sub-entries, and a stored group entry (groupentity) that is what gets saved. On bind,
 * syncEntryFromDb copies the stored groups into the on-screen groups. The tree is then built with
 * a synthetic "root" row, guarded by the page-cache flag "cachetreeroot", and every other node id
 * has the form pagenumber#groupnumber. Buttons open modal pickers whose close callbacks append
 * rows, and on save syncSaveEntry rebuilds the stored entry from every non-root on-screen group.
 * The page cache also holds the previous and pending erfiletype ids and, per tree node,
 * comma-joined lists of metadata-required and editable fields.
 */
package kd.sihc.soebs.formplugin.web.cadre.fileview.web.config;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.SubEntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.sihc.soebs.business.cadre.file.viewconfig.FieldAnalysisService;
import kd.sihc.soebs.business.cadre.file.viewconfig.LocaleStringUtil;
import kd.sihc.soebs.common.constants.cadre.hrview.FieldEntryNameEnum;
import kd.sihc.soebs.common.constants.cadre.hrview.FileConfigConstants;

/**
 * 多视图配置设置表单插件.
 **/
public final class MulViewConfigEdit extends HRDataBaseEdit implements FileConfigConstants, TreeNodeClickListener,
        TabSelectListener, RowClickEventListener, BeforeF7SelectListener {

    /**
     * 日志.
     */
    private static final Log LOGGER = LogFactory.getLog(MulViewConfigEdit.class);

    /**
     * 头像区域点击页签.
     */
    private static final String[] HEAD_CLICK_KEY =
            {"tabheadnew", "tabheaddelete", "tabheadmoveup", "tabheadmovedown"};

    /**
     * 字段区域点击页签.
     */
    private static final String[] FIELD_CLICK_KEY =
            {"mainlbladdfield", "mainlblmoveup", "mainlblmovedown", "mainlblup", "mainlbldown", "mainlbldeletefield"};

    /**
     * 信息组点击页签.
     */
    private static final String[] GROUP_CLICK_KEY = {"addgroup", "editgroup", "delgroup"};

    /**
     * 头像区域展示属性.
     */
    private static final String[] HEAD_MUST_FIELD =
            {"name", "number", "gender", "headsculpture", "depimg", "superimg"};

    /**
     * 业务服务.
     */
    private FieldAnalysisService SERVICE = new FieldAnalysisService();

    /**
     * Wires up every interactive control. The click keys from all three arrays go to click(),
     * which only dispatches keys found in those same arrays, so a new key must be added both to an
     * array and to the matching handler switch. The tree, the main tab, the three tab grids (row
     * clicks refresh the selected count) and the filepageinfo picker are registered after that.
     */
    @Override
    public void registerListener(EventObject object) {
        super.registerListener(object);

        // Each key in the array gets a click listener here. A key registered without a case in
        // headLabelPoint, infoGroupLabelPoint or fieldLabelPoint reaches its switch and falls into
        // the default branch, where nothing happens.
        addClickListeners(HEAD_CLICK_KEY);
        addClickListeners(FIELD_CLICK_KEY);
        addClickListeners(GROUP_CLICK_KEY);

        TreeView treeView = this.getControl("mainareatree");
        treeView.addTreeNodeClickListener(this);

        Tab tab = this.getControl("maintab");
        tab.addTabSelectListener(this);

        // The three tab grids are null-checked, so a layout that lacks one of them skips its
        // registration instead of failing while the form opens.
        EntryGrid textEntry = this.getControl("tabtextentry");
        if (textEntry != null) {
            textEntry.addRowClickListener(this);
        }
        EntryGrid imageEntry = this.getControl("tabimgentry");
        if (imageEntry != null) {
            imageEntry.addRowClickListener(this);
        }
        EntryGrid attachEntry = this.getControl("tabattachentry");
        if (attachEntry != null) {
            attachEntry.addRowClickListener(this);
        }
        BasedataEdit basedataEdit = this.getControl("filepageinfo");
        if (basedataEdit != null) {
            basedataEdit.addBeforeF7SelectListener(this);
        }

    }

    /**
     * Narrows the list picker of the filepageinfo field before it opens. Other BasedataEdit fields
     * and other sources pass through unchanged.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        Object source = beforeF7SelectEvent.getSource();
        if (source instanceof BasedataEdit) {
            BasedataEdit basedataEdit = (BasedataEdit) source;
            String key = basedataEdit.getKey();
            if ("filepageinfo".equals(key)) {
                ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                // The filter matches the record with the fixed id itself OR any record whose
                // parentid is that id, so the list shows that record and its direct children. It
                // is added to the list's existing filters, so any filters the list already carries
                // still apply together with it.
                QFilter qFilter = new QFilter("parentid", "=", "4KT6EW7AS18S")
                        .or(new QFilter("id", "=", "4KT6EW7AS18S"));
                listShowParameter.getListFilterParameter().getQFilters().add(qFilter);

            }
        }
    }

    /**
     * Prepares a new bill before data is shown. The employee-self variant gets a fixed
     * filepageinfo value, and every other new bill that is not a copy gets the default head
     * fields. After that, filepageinfo is locked for employee-self bills in any status, and the
     * on-screen groups are rebuilt from the stored ones.
     */
    @Override
    public void beforeBindData(EventObject eve) {
        super.beforeBindData(eve);

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // Only the presence of the "iscopy" key counts; its value is not read. A copied bill
        // therefore keeps its copied head rows instead of receiving a second set of defaults.
        boolean isCopy = formShowParameter.getCustomParams().containsKey("iscopy");
        OperationStatus status = formShowParameter.getStatus();

        if (OperationStatus.ADDNEW.equals(status)) {
            if (isEmployeeSelf()) {
                // The value is set between beginInit and endInit so the assignment does not raise
                // propertyChanged. That event's filepageinfo branch would run clearData and wipe
                // the entries while the form is still opening.
                this.getModel().beginInit();
                this.getModel().setValue("filepageinfo", "4KVYSVDCOWNP");
                this.getModel().endInit();
            } else if (!isCopy) {
                // 设置头像区域默认字段
                this.setDefaultHeadField();
            }
        }
        // This runs for every status, not just new bills, so an employee-self bill can never
        // change filepageinfo from this form, even in edit mode.
        if (isEmployeeSelf()) {
            this.getView().setEnable(false, "filepageinfo");
        }
        // 从存储单据体同步主页区域信息
        this.syncEntryFromDb();
    }

    /**
     * 设置头像区域默认字段.
     */
    private void setDefaultHeadField() {
        // Appends one head row per fixed field, then fills them from the runtime metadata of the
        // head form soebs_fileheadcadre. Rows are filled in the order the matching controls appear
        // in that metadata, not in the order of HEAD_MUST_FIELD.
        List<String> fixFields = new ArrayList<>(Arrays.asList(HEAD_MUST_FIELD));
        // entitySize is the index of the first new row. For example, with 2 existing head rows,
        // batchCreateNewEntryRow adds rows 2 to 7, and the first matching control is written to
        // row 2.
        int entitySize = this.getModel().getEntryEntity("headentity").size();
        this.getModel().batchCreateNewEntryRow("headentity", fixFields.size());
        String keyId = MetadataDao.getIdByNumber("soebs_fileheadcadre", MetaCategory.Form);
        AbstractMetadata formMetadata = MetadataDao.readRuntimeMeta(keyId, MetaCategory.Form);
        if (formMetadata instanceof FormMetadata) {
            List<ControlAp<?>> apList = ((FormMetadata) formMetadata).getItems();
            if (CollectionUtils.isEmpty(apList)) {
                return;
            }
            for (ControlAp ap : apList) {
                String key = ap.getKey();
                // Controls whose key is not one of the fixed fields are skipped without using up a
                // row, because entitySize only advances after a match.
                if (!fixFields.contains(key)) {
                    continue;
                }
                // The control's localized caption becomes the displayed field name, and the
                // control key becomes the field number that getDefaultFieldIdx later uses to
                // protect these rows from deletion.
                LocaleString name = (LocaleString) ap.getName();
                String localeValue = name.getLocaleValue();
                this.getModel().setValue("headfieldname", localeValue, entitySize);
                this.getModel().setValue("headfieldnumber", key, entitySize);
                // The source page number depends on the key: name, gender and headsculpture map to
                // hrpi_pernontsprop, and number maps to hrpi_person. depimg and superimg get no
                // page number here.
                if ("name".equals(key) || "gender".equals(key) || "headsculpture".equals(key)) {
                    this.getModel().setValue("headpagenumber", "hrpi_pernontsprop", entitySize);
                } else if ("number".equals(key)) {
                    this.getModel().setValue("headpagenumber", "hrpi_person", entitySize);
                } else if ("businessstatus".equals(key)) {
                    this.getModel().setValue("headpagenumber", "hspm_ermanfile", entitySize);
                }
                entitySize++;
            }
        }
    }

    /**
     * Builds the tree only after binding, because initTreeGroup reads maingroupentity, which
     * syncEntryFromDb filled in beforeBindData. It then records the bound file type as the
     * baseline that the erfiletype change prompt compares against.
     */
    @Override
    public void afterBindData(EventObject eve) {
        super.afterBindData(eve);

        // 从主页区域构造树
        this.initTreeGroup();

        // This must run before any erfiletype change is handled: propertyChanged calls equals on
        // the cached baseline, which is absent until this has been stored. An unset type is stored
        // as "0", which propertyChanged treats as having no baseline yet.
        erfiletypePutCatch();
    }

    /**
     * 变更值放缓存
     */
    private void erfiletypePutCatch() {
        // Stores the committed file type id as a string under "erfiletypeId". confirmCallBack
        // restores this value when the user cancels a type switch, and propertyChanged compares
        // new selections against it.
        long erfiletypeId = this.getView().getModel().getDataEntity().getLong("erfiletype.id");
        this.getPageCache().put("erfiletypeId", String.valueOf(erfiletypeId));
    }

    /**
     * 变更值从缓存获取
     */
    private String erfiletypeGetCatch() {
        // Returns null when nothing has been stored under "erfiletypeId"; afterBindData stores it
        // during every bind.
        String erfiletypeId = this.getPageCache().get("erfiletypeId");
        return erfiletypeId;
    }

    /**
     * 变更新的值放缓存
     */
    private void erfiletypePutCatchNew() {
        // Stores the newly picked, not yet confirmed, file type under a separate key
        // "erfiletypeIdNew". After the user confirms the switch, confirmCallBack promotes it to
        // the baseline.
        long erfiletypeId = this.getView().getModel().getDataEntity().getLong("erfiletype.id");
        this.getPageCache().put("erfiletypeIdNew", String.valueOf(erfiletypeId));
    }

    /**
     * 变更新的值从缓存获取
     */
    private String erfiletypeGetCatchNew() {
        String erfiletypeId = this.getPageCache().get("erfiletypeIdNew");
        return erfiletypeId;
    }

    /**
     * Dispatches a button click by finding which key array holds the control key. The three arrays
     * share no keys, so exactly one handler runs for a registered key, and any other key does
     * nothing here.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        // 界面点击事件分发
        if (Arrays.asList(HEAD_CLICK_KEY).contains(key)) {
            this.headLabelPoint(key);
            return;
        }
        if (Arrays.asList(GROUP_CLICK_KEY).contains(key)) {
            this.infoGroupLabelPoint(key);
            return;
        }
        if (Arrays.asList(FIELD_CLICK_KEY).contains(key)) {
            this.fieldLabelPoint(key);
        }
    }

    /**
     * Checks a save or edit in this order: the file type and number uniqueness checks for
     * non-effective bills, at least one real group, and no system-preset scheme. Only then does it
     * rebuild the stored entry. The first failing check cancels the operation and shows its own
     * message, so later checks do not run.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        // 只处理保存和编辑操作
        AbstractOperate source = (AbstractOperate) args.getSource();
        if (HRStringUtils.equals("save", source.getOperateKey()) || HRStringUtils.equals("edit", source.getOperateKey())) {
            String status = "C";
            // Status "C" marks the config effective. The two uniqueness checks run only while the
            // status is not "C"; the status becomes "C" only once every check below has passed.
            // Both checks exclude the bill's own id.
            if (!"C".equals(getModel().getValue("status"))) {
                //校验同类型档案视图配置是否保存了多个，单据状态为非已生效才校验
                Long fileTypeId = this.getView().getModel().getDataEntity().getLong("erfiletype.id");
                Long id = this.getView().getModel().getDataEntity().getLong("id");
                // The file type check runs first and returns on failure, so a bill that breaks
                // both rules shows only the file type message.
                if (checkCadreTypeIsHaveConfig(fileTypeId, id)) {
                    args.setCancel(true);
                    getView().showTipNotification(
                            ResManager.loadKDString("同类型的档案视图配置仅支持新增一个。", "MultiViewConfigPlugin_42", "sihc-soebs-formplugin", new Object[0]));
                    return;
                }
                //编码校验
                String numberStr = getView().getModel().getDataEntity().getString("number");
                if (checkCadreNumberIsHaveConfig(numberStr, id)) {
                    args.setCancel(true);
                    getView().showErrorNotification(
                            ResManager.loadKDString("编码已存在", "MultiViewConfigPlugin_41", "sihc-soebs-formplugin", new Object[0]));
                    return;
                }
            }

            // 组不能为空
            DynamicObjectCollection entryEntity = getModel().getEntryEntity("maingroupentity");
            // An entirely empty group entry skips this check. It fails only when rows exist and
            // all of them are the synthetic root row. For example, rows [root] gives an empty
            // filtered list and the save is cancelled, while rows [] passes on to the next check.
            if (!CollectionUtils.isEmpty(entryEntity)) {
                List<DynamicObject> collect = entryEntity.stream()
                        .filter(dy -> !"root".equals(dy.getString("maingroupnumber")))
                        .collect(Collectors.toList());
                if (CollectionUtils.isEmpty(collect)) {
                    args.setCancel(true);
                    getView().showErrorNotification(
                            ResManager.loadKDString("请配置档案主页区域的信息组。", "MultiViewConfigPlugin_43", "sihc-soebs-formplugin", new Object[0]));
                    return;
                }
            }

            // 系统预置方案，不可编辑
            if ((boolean) getModel().getValue("issyspreset")) {
                args.setCancel(true);
                getView().showErrorNotification(
                        ResManager.loadKDString("无法编辑系统预置的方案。", "MultiViewConfigPlugin_36", "sihc-soebs-formplugin", new Object[0]));
                return;
            }

            // 保存前，把主页区域的信息组和字段同步到存储单据体
            this.syncSaveEntry(args);
            // syncSaveEntry reports field errors only by cancelling args, so the status becomes
            // "C" only when that sync found no group without fields. The modify time set just
            // below is written either way.
            if (!args.isCancel()) {
                getModel().setValue("status", status);
            }

            // 更新修改时间
            getModel().setValue("modifytime", new Date());
        }
    }

    /**
     * After a successful save or edit, refreshing reloads the bill from the backend. The bind
     * events then run again, so beforeBindData rebuilds the on-screen groups from the newly stored
     * groupentity. Because syncSaveEntry cleared "cachetreeroot", a fresh root row is added when
     * the tree is rebuilt.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);

        FormOperate operate = (FormOperate) afterDoOperationEventArgs.getSource();
        if ((HRStringUtils.equals(operate.getOperateKey(), "save") || HRStringUtils.equals(operate.getOperateKey(), "edit"))
                && afterDoOperationEventArgs.getOperationResult() != null
                && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            // 从后台重新加载数据
            this.getView().invokeOperation("refresh");
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);

        // 获取回调参数，头像区域和信息组返回的结果处理逻辑是一样的
        String actionId = closedCallBackEvent.getActionId();
        // Head-field and info-group pickers return data in the same shape (a map with a "data"
        // collection), so one handler serves both. Field pickers and the group-name editor each
        // have their own handler.
        if ("headCallBack".equals(actionId) || "groupCallBack".equals(actionId)) {
            this.setCallBackEntityValue(closedCallBackEvent);
        } else if ("groupFieldCallBack".equals(actionId)) {
            this.setFieldEntryValue(closedCallBackEvent);
        } else if ("editGroupCallBack".equals(actionId)) {
            this.editGroupNameCallBack(closedCallBackEvent);
        }
    }

    /**
     * Any result other than Yes or OK counts as a refusal. The only refusal with an effect is the
     * file type prompt, which puts the old type back. For example, baseline "5" and a new pick of
     * 7: cancelling sets erfiletype to 5, propertyChanged then finds the baseline equal to the
     * value, so it runs the duplicate check instead of prompting again.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        if (!MessageBoxResult.Yes.equals(result) && !MessageBoxResult.OK.equals(result)) {
            if ("fileTypeBack".equals(callBackId)) {
                String getId = this.erfiletypeGetCatch();
                getView().getModel().setValue("erfiletype", getId);
            }
            return;
        }
        // Each confirmation id comes from the ConfirmCallBackListener created by removeHeadField,
        // infoGroupDel, delGroupFieldConfirm or the erfiletype prompt. The real deletion happens
        // only here, after the user agrees.
        if ("headdeletefieldconfirm".equals(callBackId)) {
            this.delHeadConfirmBack();
        } else if ("delGroupCallBack".equals(callBackId)) {
            this.delGroupConfirmBack();
        } else if ("fielddeleteconfirm".equals(callBackId)) {
            this.delGroupFieldConfirmBack();
        } else if ("fileTypeBack".equals(callBackId)) {
            // The baseline is updated before the value is set back. When setValue raises
            // propertyChanged, the baseline already equals the new id, so the prompt does not
            // appear a second time.
            String getId = this.erfiletypeGetCatchNew();
            // Storing the pending id as the new baseline also means a later switch away from this
            // type compares against it rather than against the type the bill was opened with.
            this.getPageCache().put("erfiletypeId", getId);
            getView().getModel().setValue("erfiletype", getId);
            // Switching the file type drops every group, stored field and tab row unconditionally,
            // whether or not they were empty. Each entry is then redrawn so the grids show the
            // emptied model.
            getModel().deleteEntryData("maingroupentity");
            getModel().deleteEntryData("groupentity");
            getModel().deleteEntryData("fieldentity");
            getModel().deleteEntryData("tabtextentry");
            getModel().deleteEntryData("tabimgentry");
            getModel().deleteEntryData("tabattachentry");
            getView().updateView("maingroupentity");
            getView().updateView("groupentity");
            getView().updateView("fieldentity");
            getView().updateView("tabtextentry");
            getView().updateView("tabimgentry");
            getView().updateView("tabattachentry");
            // The root row was removed together with maingroupentity, so clearing the flag makes
            // getRootTree add a new root row when initTreeGroup rebuilds the tree just below.
            this.getPageCache().put("cachetreeroot", null);
            getModel().updateCache();
            this.initTreeGroup();
            this.updateFieldTotalAndSelect();
            this.updateTabTotal(this.getCurrFocusTab());

        }

    }

    /**
     * 校验同类型档案视图配置是否保存了多个.
     *
     * @param erfiletype 档案类型id
     * @param id         主键
     */
    private boolean checkCadreTypeIsHaveConfig(Long erfiletype, Long id) {
        // A "unittest" custom param of "1" turns this check off and returns false. Otherwise the
        // result is true when any other soebs_fileviewconfig record (id different from this
        // bill's) has the same erfiletype. No other column narrows the query.
        if (HRStringUtils.equals("1", (String) this.getView().getFormShowParameter().getCustomParam("unittest"))) {
            return false;
        }

        boolean res = false;
        HRBaseServiceHelper configHelper = new HRBaseServiceHelper("soebs_fileviewconfig");
        QFilter idFilter = new QFilter("id", "!=", id);
        QFilter erfiletypeFilter = new QFilter("erfiletype", "=", erfiletype);
        DynamicObject cnfDy = configHelper.loadDynamicObject(new QFilter[]{idFilter, erfiletypeFilter});
        if(cnfDy != null) {
            res = true;
        }
        return res;
    }

    /**
     * 校验编码是否重复
     *
     * @param numberStr 编码
     * @param id        主键
     * @return 是否重复
     */
    private boolean checkCadreNumberIsHaveConfig(String numberStr, Long id) {
        // Returns true when another soebs_fileviewconfig record, excluding this bill by id,
        // already uses the same number. Like the file type check, it is only called while the bill
        // status is not "C".
        boolean res = false;
        HRBaseServiceHelper configHelper = new HRBaseServiceHelper("soebs_fileviewconfig");
        QFilter idFilter = new QFilter("id", "!=", id);
        QFilter numberFilter = new QFilter("number", "=", numberStr);
        DynamicObject cnfDy = configHelper.loadDynamicObject(new QFilter[]{idFilter, numberFilter});
        if(cnfDy != null) {
            res = true;
        }
        return res;
    }

    /**
     * Reacts to header field changes. The three "all" switches push their new value onto the rows
     * of the current tab. A file type change is confirmed or checked for duplicates. A page or org
     * change clears entries, and a show-count change is range-checked.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String key = args.getProperty().getName();
        switch (key) {
            case "allmainisedit":
                // 全部可编辑的联动逻辑
                this.getPageCache().get("ignorePropertyChange");
                // Only the first change record is read, and its new value is written into the
                // isedit column of the current tab's rows. The model's changed flag is then
                // cleared, so toggling the switch by itself does not leave the bill marked as
                // modified.
                this.executeAllOp("allmainisedit", args.getChangeSet()[0].getNewValue(), "isedit");

                // 设置回去
                this.getModel().setDataChanged(false);
                break;
            case "erfiletype":
                // The prompt relies on the baseline stored in afterBindData; on the first change,
                // equals is called on that cached value.
                Long fileTypeId = this.getView().getModel().getDataEntity().getLong("erfiletype.id");
                Long id = this.getView().getModel().getDataEntity().getLong("id");
                // A baseline of "0" means no type was bound, so the first pick becomes the
                // baseline at once and no prompt appears. For example, baseline "0" and a pick of
                // 7: the baseline becomes "7", matches the new value, and only the duplicate check
                // runs.
                if (this.erfiletypeGetCatch().equals("0")) {
                    this.erfiletypePutCatch();
                }
                this.erfiletypePutCatchNew();
                // The switch prompt appears only when a real baseline exists and differs from the
                // new value. Its answer is handled under "fileTypeBack" in confirmCallBack, which
                // either restores the baseline or clears the bill.
                if (!this.erfiletypeGetCatch().equals(String.valueOf(fileTypeId))
                        && !this.erfiletypeGetCatch().equals("0")) {
                    this.getView()
                            .showConfirm(ResManager.loadKDString("适用档案类型切换，将清空单据信息，是否确认切换？", "MultiViewConfigPlugin_44", "sihc-soebs-formplugin",
                                            new Object[0]),
                                    MessageBoxOptions.OKCancel, new ConfirmCallBackListener("fileTypeBack", this));
                } else if (checkCadreTypeIsHaveConfig(fileTypeId, id)) {
                    this.getView().showTipNotification(
                            ResManager.loadKDString("同类型的档案视图配置仅支持新增一个。", "MultiViewConfigPlugin_42", "sihc-soebs-formplugin", new Object[0]));
                }
                break;
            case "allmainisrequired":
                // 全部必填的联动逻辑
                this.executeAllOp("allmainisrequired", args.getChangeSet()[0].getNewValue(), "isrequired");
                break;
            case "allmainisaudit":
                // 全部可审核的联动逻辑
                this.executeAllOp("allmainisaudit", args.getChangeSet()[0].getNewValue(), "isaudit");
                break;
            // A new page source invalidates the configured groups, so clearData drops them and
            // rebuilds the tree. A useorg change goes further and clears all six entries through
            // clearAllData.
            case "filepageinfo":
                this.clearData();
                break;
            case "useorg":
                this.clearAllData();
                break;
            // Both show-count columns share one range check. The property name itself tells
            // limitAttachtCount which prefix to use when it looks up the row's entity number.
            case "tabimgshownum":
            case "tabattachshownum":
                // 修改图片/附件数时校验数量范围
                this.limitAttachtCount(args);
                break;
            default:
                break;
        }
    }

    /**
     * 清空所有数据
     */
    private void clearAllData() {
        // Clears each of the six entries only when it has rows, redrawing each one it cleared.
        // Then it resets the root flag, refreshes the model cache, rebuilds the tree and recounts
        // the fields and the current tab. The cache update comes before initTreeGroup so the tree
        // is built from the emptied model.
        if (!CollectionUtils.isEmpty(this.getModel().getEntryEntity("maingroupentity"))) {
            this.getModel().deleteEntryData("maingroupentity");
            this.getView().updateView("maingroupentity");
        }
        if (!CollectionUtils.isEmpty(this.getModel().getEntryEntity("groupentity"))) {
            this.getModel().deleteEntryData("groupentity");
            this.getView().updateView("groupentity");
        }
        if (!CollectionUtils.isEmpty(this.getModel().getEntryEntity("fieldentity"))) {
            this.getModel().deleteEntryData("fieldentity");
            this.getView().updateView("fieldentity");
        }
        if (!CollectionUtils.isEmpty(this.getModel().getEntryEntity("tabtextentry"))) {
            this.getModel().deleteEntryData("tabtextentry");
            this.getView().updateView("tabtextentry");
        }
        if (!CollectionUtils.isEmpty(this.getModel().getEntryEntity("tabimgentry"))) {
            this.getModel().deleteEntryData("tabimgentry");
            this.getView().updateView("tabimgentry");
        }
        if (!CollectionUtils.isEmpty(this.getModel().getEntryEntity("tabattachentry"))) {
            this.getModel().deleteEntryData("tabattachentry");
            this.getView().updateView("tabattachentry");
        }
        this.getPageCache().put("cachetreeroot", null);
        this.getModel().updateCache();
        this.initTreeGroup();
        this.updateFieldTotalAndSelect();
        this.updateTabTotal(this.getCurrFocusTab());
    }

    /**
     * 清除字段数据
     */
    private void clearData() {
        // 清除主页数据
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("maingroupentity");
        // Drops the on-screen groups, whose rows carry the tab sub-entries, together with
        // groupentity and fieldentity. Unlike clearAllData, it refreshes no grid views or totals
        // beyond rebuilding the tree.
        if (!CollectionUtils.isEmpty(entryEntity)) {
            getModel().deleteEntryData("maingroupentity");
        }
        // 清除组data
        DynamicObjectCollection groupEntry = getModel().getEntryEntity("groupentity");
        if (!CollectionUtils.isEmpty(groupEntry)) {
            getModel().deleteEntryData("groupentity");
        }
        getModel().deleteEntryData("groupentity");
        // 清除字段data
        DynamicObjectCollection fieldEntry = getModel().getEntryEntity("fieldentity");
        if (!CollectionUtils.isEmpty(fieldEntry)) {
            getModel().deleteEntryData("fieldentity");
        }
        // 重新加载树
        this.getPageCache().put("cachetreeroot", null);
        // The root row went away with maingroupentity and the flag was cleared just above, so
        // initTreeGroup re-adds a root row and fires a root click.
        initTreeGroup();
    }

    /**
     * 联动全部
     *
     * @param opStatusKey key
     * @param value       联动值
     * @param statusType  类型
     */
    private void executeAllOp(String opStatusKey, Object value, String statusType) {
        // 先修改数据实体
        String currFocusTabEntryName = this.getCurrFocusTabEntryName();
        // Applies one of the "all" switches to every row of the current tab, then stores the
        // switch value on the focused group's mainall column. The column name is built from the
        // tab prefix and the type: for example "tabimg" plus "isrequired" gives
        // "tabimgisrequired". When the current tab has no rows, neither the rows nor the group's
        // switch value change.
        String currFocusNodeId = this.getCurrFocusNodeId();
        String preTab = this.getCurrFocusTab();
        int currGroupIndex = this.getCurrGroupIndex();

        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(currFocusTabEntryName);
        if (!CollectionUtils.isEmpty(entryEntity)) {
            IPageCache pageCache = this.getView().getPageCache();
            // 必填字段组
            String mustFields = pageCache.get("mustfieldkey" + currFocusNodeId);
            // 可编辑字段组
            String editField = pageCache.get("editfieldkey" + currFocusNodeId);
            for (int idx = 0; idx < entryEntity.size(); idx++) {
                DynamicObject dynamicObject = entryEntity.get(idx);
                // For "all required", rows whose field is in the metadata's required list are
                // skipped both ways. Their required value is neither cleared when the switch turns
                // off nor rewritten when it turns on.
                if ("allmainisrequired".equals(opStatusKey) && this.filterPreField(preTab, mustFields, dynamicObject)) {
                    continue;
                }
                // For "all editable", only rows whose field is in the metadata's editable list are
                // changed. An empty or missing list skips every row, leaving only the group's
                // switch value updated.
                if ("allmainisedit".equals(opStatusKey)
                        && (!this.filterPreField(preTab, editField, dynamicObject) || HRStringUtils.isEmpty(editField))) {
                    continue;
                }
                this.getModel().setValue(preTab + statusType, value, idx);
            }

            // 然后再修改选项组的值
            this.getModel().setValue("mainall" + statusType, value, currGroupIndex);
            // 更新后台
            this.getModel().updateCache();
        }

    }

    /**
     * 判断字段是否在指定字段组中
     *
     * @param preTab        页签前缀
     * @param fields        逗号分隔的字段组
     * @param dynamicObject 字段行
     * @return 是否包含
     */
    private boolean filterPreField(String preTab, String fields, DynamicObject dynamicObject) {
        // Tests whether the row's prefixed fieldnumber is one of the comma-separated names.
        // Matching is exact, with no trimming. For example, fields "a,b" and a row
        // "tabtextfieldnumber" of "b" gives true, while a null or empty list gives false.
        if (HRStringUtils.isEmpty(fields)) {
            return false;
        }
        String[] split = fields.split(",");
        if (HRArrayUtils.isNotEmpty(split)) {
            Set<String> sysFieldSet = new HashSet<>(Arrays.asList(split));
            String fieldNumber = dynamicObject.getString(preTab + "fieldnumber");
            return sysFieldSet.contains(fieldNumber);
        }
        return false;
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        // Row clicks from grids that are not SubEntryGrid are ignored. For the tab grids, each
        // click recounts the selected rows into the "mainselectnum" label.
        if (!(evt.getSource() instanceof SubEntryGrid)) {
            return;
        }
        // 更新当前选项卡下选择的字段
        this.updateSelectCount();
    }

    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        // Loads the clicked group into the right-hand panel. For root, it aggregates all fields
        // and disables editing. For a group, it caches that group's metadata field lists, loads
        // the switches and marks the system flags. In both cases it recounts, activates the first
        // tab and relabels every tab. The file type rules at the end run last, so they override
        // the enabling done above.
        String nodeId = (String) evt.getNodeId();

        // 每次选择节点之后，需要刷新grid的所选记录
        int groupIndex = this.getCurrGroupIndex();
        EntryGrid groupEntity = this.getControl("maingroupentity");
        groupEntity.selectRows(groupIndex);

        // 根节点，操作逻辑需要特殊处理
        if ("root".equalsIgnoreCase(nodeId)) {
            this.getView().setEnable(false, "allmainisaudit", "allmainisedit", "allmainisrequired", "tabtextentry",
                    "tabimgentry", "tabattachentry");
            // 呈现所有组的字段
            this.showParentFields();
        } else {
            // For a group node, the metadata lists must be cached before setMustInputEnClick,
            // because that method reads the "mustfieldkey" and "editfieldkey" entries that
            // cacheMetaFields writes.
            this.getView().setEnable(true, "allmainisaudit", "allmainisedit", "allmainisrequired");
            this.getView().setEnable(true, "tabtextentry", "tabimgentry", "tabattachentry");
            // 缓存必填和可编辑字段
            cacheMetaFields(nodeId);
            // 设置全部开关的值
            this.setOpFlexValue();
            // 设置字段的系统必填和可编辑标记
            this.setMustInputEnClick(nodeId);
        }
        // 刷新字段总数
        this.updateFieldTotalAndSelect();
        // 页签重新定位到第1个
        Tab tab = this.getControl("maintab");
        // Every node click resets the tab to "tabtext", so counts that depend on the current tab
        // are computed for the text tab afterwards.
        tab.activeTab("tabtext");
        // 刷新页签字段总数
        for (Control control : tab.getItems()) {
            this.updateTabTotal(control.getKey());
        }
        // 特定档案类型下全部开关和页签置灰
        long fileTypeId = this.getView().getModel().getDataEntity().getLong("erfiletype.id");
        // These file-type checks run after the enable calls above, so for the first listed type
        // everything stays disabled on every node. For the second type, everything is disabled
        // except on nodes accepted by isLgGzYj.
        if (fileTypeId == 1824701747554163712L) {
            this.getView().setEnable(false, "allmainisaudit", "allmainisedit", "allmainisrequired", "tabtextentry",
                    "tabimgentry", "tabattachentry");
        }
        if (fileTypeId == 1789042322663604224L && !isLgGzYj(nodeId)) {
            this.getView().setEnable(false, "allmainisaudit", "allmainisedit", "allmainisrequired", "tabtextentry",
                    "tabimgentry", "tabattachentry");
        }
    }

    /**
     * Accepts a node when its id contains one of three entity numbers anywhere, in either the page
     * part or the group part. The same three numbers are the ones limitAttachtCount caps at one
     * attachment.
     */
    private boolean isLgGzYj(String nodeId) {
        boolean res = false;
        if (nodeId.contains("hrpi_rotationinfo") || nodeId.contains("soecs_taketemposinfo") || nodeId.contains("soecs_helpbuildinfo")) {
            res = true;
        }
        return res;
    }

    /**
     * 设置必填缓存值
     *
     * @param nodeId 节点ID
     */
    private void setMustInputEnClick(String nodeId) {
        // Writes the system required/editable markers onto every field row of the focused group,
        // using the comma lists cached for the node. The writes happen inside beginInit/endInit
        // and go straight to the row objects, so no change events fire. When no group matches the
        // focused node's entity part, nothing is marked.
        IPageCache pageCache = this.getView().getPageCache();
        DynamicObject currGroupDy = this.getCurrGroupDy();
        if (currGroupDy == null) {
            return;
        }

        // 必填字段组
        String mustField = pageCache.get("mustfieldkey" + nodeId);
        // 可编辑字段组
        String editField = pageCache.get("editfieldkey" + nodeId);

        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("maingroupentity");
        // Sub-entries are found by property type rather than by name, so every sub-entry of the
        // group row is processed. Each one's column prefix comes from FieldEntryNameEnum by its
        // entry name.
        List<SubEntryProp> subEntryInfo = this.getSubEntryInfo(entryEntity.getDynamicObjectType().getProperties());
        this.getModel().beginInit();
        for (SubEntryProp subEntryProp : subEntryInfo) {
            // 取出当前组的字段信息
            DynamicObjectCollection subDys = (DynamicObjectCollection) subEntryProp.getValue(currGroupDy);
            String entryName = subDys.getDynamicObjectType().getName();
            String tabPreByEntryName = FieldEntryNameEnum.getTabPreByEntryName(entryName);
            for (DynamicObject dy : subDys) {
                boolean isReq = this.filterPreField(tabPreByEntryName, mustField, dy);
                boolean lock = this.filterPreField(tabPreByEntryName, editField, dy);
                // 记录系统的编辑、必填信息，用于前台校验
                dy.set(tabPreByEntryName + "isrequired" + "sys", isReq);
                dy.set(tabPreByEntryName + "isedit" + "sys", lock);
            }
        }
        this.getModel().endInit();
        this.getView().updateView("maintab");
    }

    /**
     * 设置全部编辑状态.
     */
    private void setOpFlexValue() {
        // Loads the focused group's three stored switch values into the header switches. When no
        // group matches the focused node, the switches keep their current values.
        DynamicObject currGroupDy = this.getCurrGroupDy();
        if (currGroupDy != null) {
            boolean isAllEdit = currGroupDy.getBoolean("mainallisedit");
            boolean isAllReq = currGroupDy.getBoolean("mainallisrequired");
            boolean isAud = currGroupDy.getBoolean("mainallisaudit");
            // 设置属性值的时候，不要设置脏
            DynamicProperty editProperty = this.getModel().getDataEntityType().getProperty("allmainisedit");
            // The value is written through the property instead of model.setValue, so
            // propertyChanged does not run and executeAllOp does not rewrite the rows just because
            // a group was selected. Only the edit switch's business-changed flag is cleared
            // individually; the model-wide changed flag is reset below.
            editProperty.setValueFast(this.getModel().getDataEntity(), isAllEdit);
            DataEntityState dataEntityState = this.getModel().getDataEntity().getDataEntityState();
            dataEntityState.setBizChanged(editProperty.getOrdinal(), false);

            DynamicProperty requiredProperty = this.getModel().getDataEntityType().getProperty("allmainisrequired");
            requiredProperty.setValueFast(this.getModel().getDataEntity(), isAllReq);

            DynamicProperty auditProperty = this.getModel().getDataEntityType().getProperty("allmainisaudit");
            auditProperty.setValueFast(this.getModel().getDataEntity(), isAud);

            this.getView().getModel().setDataChanged(false);

            this.getView().updateView("mainallopflex");
        }
    }

    /**
     * 在界面关闭前处理
     *
     * @param beforeClosedEvent beforeClosedEvent
     */
    @Override
    public void beforeClosed(BeforeClosedEvent beforeClosedEvent) {
        // 忽略属性变换
        this.ignorePropertyChange();
        // ignorePropertyChange must run before the superclass handles closing, so any
        // unsaved-change check made there sees the system flag columns and the edit switch as
        // unchanged.
        super.beforeClosed(beforeClosedEvent);
    }

    /**
     * 忽略系统标记字段和全部可编辑开关的脏状态
     */
    private void ignorePropertyChange() {
        this.getModel().getDataEntity(true).getDataEntityType();
        // Gathers the tabtextentry rows of every on-screen group into one collection, so the
        // system columns of all text rows are cleaned in a single pass.
        DynamicObjectCollection mainGroupEntity = (DynamicObjectCollection) this.getModel().getValue("maingroupentity");
        DynamicObjectCollection textEntry = new DynamicObjectCollection();
        List<String> ignoreList = Arrays.asList("tabtextisrequiredsys", "tabtextiseditsys", "tabimgiseditsys",
                "tabimgisrequiredsys", "tabattachiseditsys", "tabattachisrequiredsys");
        // 遍历主页，设置脏数据的改变
        mainGroupEntity.forEach(mainGroup -> textEntry.addAll((DynamicObjectCollection) mainGroup.get("tabtextentry")));
        textEntry.forEach(text -> {
            // 移除脏属性
            Iterable<IDataEntityProperty> bizChangedProperties = text.getDataEntityState().getBizChangedProperties();
            Iterator<IDataEntityProperty> iterator = bizChangedProperties.iterator();
            while (iterator.hasNext()) {
                IDataEntityProperty next = iterator.next();
                if (ignoreList.contains(next.getName())) {
                    iterator.remove();
                }
            }

            // 处理脏属性
            List<IDataEntityProperty> textDirtyProperties = text.getDataEntityState().GetDirtyProperties();

            // A second pass clears the business-changed flag by ordinal for any dirty property
            // whose name is in the ignore list.
            for (IDataEntityProperty property1 : textDirtyProperties) {
                if (ignoreList.contains(property1.getName())) {
                    int ordinal1 = property1.getOrdinal();
                    text.getDataEntityState().setBizChanged(ordinal1, false);
                }
            }
        });

        // 去掉全部可编辑开关的脏标记
        List<IDataEntityProperty> iDataEntityProperties =
                this.getModel().getDataEntity().getDataEntityState().GetDirtyProperties();
        // Only the allmainisedit switch on the header is cleaned, and the loop stops at the first
        // match. The other two switches keep their dirty state.
        for (IDataEntityProperty property : iDataEntityProperties) {
            if (HRStringUtils.equals(property.getName(), "allmainisedit")) {
                int ordinal = property.getOrdinal();
                this.getModel().getDataEntity().getDataEntityState().setBizChanged(ordinal, false);
                break;
            }
        }
    }

    /**
     * 缓存元数据字段. 计算并缓存当前组的元数据的必填字段和可编辑字段
     *
     * @param nodeId 节点ID
     */
    private void cacheMetaFields(String nodeId) {
        // Asks FieldAnalysisService for the group's metadata only once per node. The node id is
        // split into the page part (before "#") and the entity part (after it). A result that is
        // empty, or that has no flagged rows so the joined list is "", is not treated as cached,
        // and the next click on that node queries again.
        IPageCache pageCache = this.getView().getPageCache();
        String cacheFieldKey = pageCache.get("mustfieldkey" + nodeId);
        if (HRStringUtils.isEmpty(cacheFieldKey)) {
            DynamicObjectCollection mustInputFields =
                    SERVICE.getMustInputFields(this.getView(), getCurrEmbedByNodeId(nodeId), getCurrEntityByNodeId(nodeId));
            if (!CollectionUtils.isEmpty(mustInputFields)) {
                // Only rows flagged isrequired are kept, joined as "a,b,c", the format that
                // filterPreField splits. The editable list below is built the same way from the
                // isedit flag.
                String mustFields =
                        mustInputFields.stream().filter(dy -> dy.getBoolean("isrequired"))
                                .map(dy -> dy.getString("fieldnumber"))
                                .collect(Collectors.joining(","));
                pageCache.put("mustfieldkey" + nodeId, mustFields);
            }
        }
        String cacheEditFieldKey = pageCache.get("editfieldkey" + nodeId);
        if (HRStringUtils.isEmpty(cacheEditFieldKey)) {
            DynamicObjectCollection editFields =
                    SERVICE.getEditFields(this.getView(), getCurrEmbedByNodeId(nodeId), getCurrEntityByNodeId(nodeId));
            if (!CollectionUtils.isEmpty(editFields)) {
                String editField =
                        editFields.stream().filter(dy -> dy.getBoolean("isedit"))
                                .map(dy -> dy.getString("fieldnumber"))
                                .collect(Collectors.joining(","));
                pageCache.put("editfieldkey" + nodeId, editField);
            }
        }
    }

    /**
     * 在根节点下汇总展示所有组的字段
     */
    private void showParentFields() {
        // Fills the root row's sub-entries with copies of every group's fields. It relies on a row
        // being selected: treeNodeClick selects the root row just before calling this, so
        // oldRows[0] is the root row's index.
        EntryGrid groupEntity = this.getControl("maingroupentity");
        int[] oldRows = groupEntity.getSelectRows();

        DynamicObjectCollection dynamicObjects = this.getModel().getEntryEntity("maingroupentity");
        if (CollectionUtils.isEmpty(dynamicObjects)) {
            return;
        }
        List<SubEntryProp> subEntryPropList =
                this.getSubEntryInfo(dynamicObjects.getDynamicObjectType().getProperties());

        // 保持界面勾选行号不变
        int oldRowIndex = oldRows[0];
        for (SubEntryProp subEntryProp : subEntryPropList) {
            // 取出当前选中行的子单据体
            DynamicObjectCollection treeSubGroupDys =
                    (DynamicObjectCollection) subEntryProp.getValue(dynamicObjects.get(oldRowIndex));
            // 清空之前的数据再循环添加
            treeSubGroupDys.clear();
            // The target sub-entry was cleared just above, so each root click rebuilds the union
            // from scratch instead of appending to the previous copies. The root row itself is
            // skipped so its own copies are not copied again.
            for (DynamicObject dataEntity : dynamicObjects) {
                if ("root".equals(dataEntity.getString("maingroupnumber"))) {
                    continue;
                }
                // 取出子集信息
                DynamicObjectCollection subDynamicObjects =
                        (DynamicObjectCollection) subEntryProp.getValue(dataEntity);
                if (!CollectionUtils.isEmpty(subDynamicObjects)) {
                    for (DynamicObject dynamicObject : subDynamicObjects) {
                        // 复制字段信息
                        DynamicObject newDy = treeSubGroupDys.addNew();
                        // These copies live only on the root row. syncSaveEntry and loadTreeNode
                        // both skip the root row, so the copies are neither saved nor counted in
                        // the tree totals.
                        HRDynamicObjectUtils.copy(dynamicObject, newDy);
                    }
                }
            }
        }
        // 刷新缓存
        this.getModel().updateEntryCache(dynamicObjects);
        // 刷新界面
        this.getView().updateView(dynamicObjects.getDynamicObjectType().getName());
        // 根节点选中行
        groupEntity.selectRows(oldRowIndex);
    }

    /**
     * All three tab page keys contain "tab", so switching pages recounts the total and selected
     * fields for the newly current tab's grid.
     */
    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        // 如果是页签选择，则需要刷新所选字段个数
        String tabKey = tabSelectEvent.getTabKey();
        if (tabKey.contains("tab")) {
            this.updateFieldTotalAndSelect();
        }
    }

    /**
     * 删除字段
     */
    private void delGroupFieldConfirmBack() {
        // Deletes the selected rows of the current tab for the focused group, except rows whose
        // field is metadata-required. For example, selection [0,2] where row 0 is required deletes
        // only row 2, without a message. The tip appears only when every selected row is required.
        String currFocusNodeId = this.getCurrFocusNodeId();
        String preTab = this.getCurrFocusTab();
        EntryGrid currFocusTabEntry = this.getCurrFocusTabEntry();

        int[] rows = currFocusTabEntry.getSelectRows();
        if (rows == null || rows.length < 1) {
            return;
        }
        String currFocusTabEntryName = this.getCurrFocusTabEntryName();
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(currFocusTabEntryName);
        if (CollectionUtils.isEmpty(entryEntity)) {
            return;
        }
        // 删除明细行
        List<Integer> selectRows =
                Arrays.stream(rows).boxed().collect(Collectors.toList());

        IPageCache pageCache = this.getView().getPageCache();
        // 必填字段组
        String mustFields = pageCache.get("mustfieldkey" + currFocusNodeId);

        // Indices are checked in ascending entry order, so the array passed to deleteEntryRows is
        // sorted ascending whatever order the grid reported the selection in.
        List<Integer> canRemoveIdx = new ArrayList<>(entryEntity.size());
        for (int idx = 0; idx < entryEntity.size(); idx++) {
            DynamicObject dynamicObject = entryEntity.get(idx);

            if (!selectRows.contains(idx)) {
                continue;
            }
            // 判断是否是必填字段
            if (this.filterPreField(preTab, mustFields, dynamicObject)) {
                continue;
            }
            // 开始新增可删除索引
            canRemoveIdx.add(idx);
        }

        if (CollectionUtils.isEmpty(canRemoveIdx)) {
            this.getView().showTipNotification(ResManager.loadKDString("不能删除该组的必选字段。", "MultiViewConfigPlugin_45", "sihc-soebs-formplugin", new Object[0]));
            return;
        }

        int[] delRowArr = new int[canRemoveIdx.size()];
        for (int i = 0; i < canRemoveIdx.size(); i++) {
            delRowArr[i] = canRemoveIdx.get(i);
        }
        // After deletion, the right-hand total and the current tab's caption count are refreshed.
        // The tree is rebuilt with the same focus so the group's node shows its new field count.
        this.getView().getModel().deleteEntryRows(currFocusTabEntryName, delRowArr);
        // 更新字段总数
        this.updateFieldTotalAndSelect();
        // 更新页签字段总数
        this.updateTabTotal(this.getCurrFocusTab());
        // 刷新界面，清空最后选择的行
        currFocusTabEntry.selectRows(new int[0], 0);

        // 刷新树，主要是刷新字段总数
        this.refreshAndFocusNode();
    }

    /**
     * 从存储单据体同步信息到主页区域，包括信息组和信息组下的字段
     */
    private void syncEntryFromDb() {
        // 获取存储的信息组单据体
        DynamicObjectCollection dysDB = this.getView().getModel().getEntryEntity("groupentity");
        // Copies the stored groups into the on-screen group entry. When nothing is stored, the
        // on-screen entry is left as it is. Otherwise it is cleared first, so rebinding never
        // duplicates groups.
        if (CollectionUtils.isEmpty(dysDB)) {
            return;
        }
        // 取出显示的信息组
        DynamicObjectCollection showPageDys = this.getView().getModel().getEntryEntity("maingroupentity");
        showPageDys.clear();

        List<SubEntryProp> subEntryProps = this.getSubEntryInfo(showPageDys.getDynamicObjectType().getProperties());
        // Sub-entry properties are indexed by name. If two share a name, the first one is kept.
        // Stored rows are routed to a sub-entry by turning their category back into an entry name.
        Map<String, SubEntryProp> subEntryPropMap = subEntryProps.stream().collect(
                Collectors.toMap(DynamicProperty::getName, subEntryProp -> subEntryProp, (k1, k2) -> k1));

        for (DynamicObject dyDB : dysDB) {
            DynamicObject showDy = showPageDys.addNew();

            String entityNumber = dyDB.getString("groupnumber");
            showDy.set("maingroupnumber", entityNumber);
            showDy.set("maingroupname", dyDB.getString("groupname"));
            String embedNumber = dyDB.getString("pagenumber");
            showDy.set("mainpagenumber", embedNumber);
            showDy.set("mainallisrequired", dyDB.getString("allisrequired"));
            showDy.set("mainallisaudit", dyDB.getString("allisaudit"));
            showDy.set("mainallisedit", dyDB.getString("allisedit"));

            // 获取子集信息，给信息组页签区域添加字段
            DynamicObjectCollection subDysDB = getSubDysDB(dyDB);
            // Stored field rows sit in the first sub-entry of the stored group row (getSubDysDB).
            // Each row's category decides which tab sub-entry of the on-screen group receives it.
            for (DynamicObject dynamicObject : subDysDB) {
                String type = dynamicObject.getString("category");
                String entryName = FieldEntryNameEnum.getEntryNameByValue(type);
                SubEntryProp subEntryProp = subEntryPropMap.get(entryName);
                // A category that FieldEntryNameEnum cannot map to an existing sub-entry is
                // skipped, so that stored field does not appear on screen.
                if (subEntryProp == null) {
                    continue;
                }
                DynamicObjectCollection tabShowDy = (DynamicObjectCollection) subEntryProp.getValue(showDy);

                DynamicObject tabNewDy = tabShowDy.addNew();

                // 设置当前组值
                String entryFieldPre = FieldEntryNameEnum.getTabPreByEntryName(entryName);
                // setFieldValue copies the shared columns. The display name and the audit flag are
                // set separately here because setFieldValue does not copy them.
                this.setFieldValue(showDy, dynamicObject, tabNewDy, entryFieldPre);
                // 设置字段别名
                tabNewDy.set(entryFieldPre + "displayname", dynamicObject.get("displayname"));
                // 设置可审核
                tabNewDy.set(entryFieldPre + "isaudit", dynamicObject.getBoolean("isaudit"));
            }
        }
    }

    private void sortTreeGroup(DynamicObjectCollection showPageDys) {
    }

    /**
     * 给页签单据体值赋值
     *
     * @param showDy      界面信息
     * @param retDy       存储信息
     * @param tabNewDy    页签信息
     * @param entryFieldPre 前缀
     */
    private void setFieldValue(DynamicObject showDy, DynamicObject retDy, DynamicObject tabNewDy,
                               String entryFieldPre) {
        // 设置字段名
        tabNewDy.set(entryFieldPre + "fieldname", retDy.getString("fieldname"));
        // 字段原始名
        tabNewDy.set(entryFieldPre + "fieldnumber", retDy.getString("fieldnumber"));
        // 设置可编辑
        tabNewDy.set(entryFieldPre + "isedit", retDy.getString("isedit"));
        // 必填
        tabNewDy.set(entryFieldPre + "isrequired", retDy.getString("isrequired"));

        // Copies the stored column values into the prefixed tab columns, for example "fieldtype"
        // into "tabimgfieldtype". syncGroupField does the reverse mapping when saving.
        tabNewDy.set(entryFieldPre + "fieldtype", retDy.getString("fieldtype"));

        tabNewDy.set(entryFieldPre + "baseentityid", retDy.getString("baseentityid"));
        // 设置信息组
        tabNewDy.set(entryFieldPre + "embednumber", retDy.getString("embednumber"));
        // 设置组
        tabNewDy.set(entryFieldPre + "entitynumber", retDy.getString("entitynumber"));

        // The show count is copied only for the image and attachment prefixes; text rows skip it.
        if (!"tabtext".equals(entryFieldPre)) {
            // 设置附件数
            tabNewDy.set(entryFieldPre + "shownum", retDy.getString("shownum"));
        }
    }

    /**
     * 保存前把主页区域的信息组和字段同步到存储单据体
     *
     * @param args 操作参数
     */
    private void syncSaveEntry(BeforeDoOperationEventArgs args) {
        // 取值所需要的属性类型
        DynamicObjectCollection pageDys = this.getView().getModel().getEntryEntity("maingroupentity");
        // Rebuilds the stored group entry from scratch from the on-screen groups. Each non-root
        // group becomes a stored group row with its field rows. Error messages from groups without
        // fields are collected, and any error cancels the save.
        DataEntityPropertyCollection pageProps = pageDys.getDynamicObjectType().getProperties();
        DynamicObjectCollection dysDB = this.getView().getModel().getEntryEntity("groupentity");

        // 清空信息组
        dysDB.clear();

        // 计算错误信息
        StringBuilder error = new StringBuilder();
        //处理主页区域单据体
        for (DynamicObject pageDy : pageDys) {
            // The root row holds only aggregated copies from showParentFields, so it is never
            // written to the stored entry.
            if ("root".equals(pageDy.getString("maingroupnumber"))) {
                continue;
            }
            // 信息组
            DynamicObject dyDB = this.syncInfoGroup(pageDy, dysDB);
            // 同步组下面的字段
            String err = this.syncGroupField(pageProps, pageDy, dyDB);
            // Messages are joined with newlines. For example, groups A and B without fields give
            // A's message, a line break, then B's message, shown together in one notification.
            if (HRStringUtils.isNotEmpty(err)) {
                if (HRStringUtils.isEmpty(error.toString())) {
                    error.append(err);
                } else {
                    error.append("\n").append(err);
                }
            }
        }
        // 有错误信息，拦截保存
        if (HRStringUtils.isNotEmpty(error.toString())) {
            this.getView().showErrorNotification(error.toString());
            args.setCancel(true);
            return;
        }
        // 刷新缓存和界面
        this.getView().updateView("groupentity");
        this.getView().updateView("fieldentity");
        this.getView().getModel().updateEntryCache(dysDB);
        // Clearing the root flag lets a fresh root row be added the next time the tree is built,
        // for example after the refresh that afterDoOperation triggers. The reload rebuilds the
        // on-screen groups from the stored ones, which have no root row.
        this.getPageCache().put("cachetreeroot", null);

    }

    /**
     * Appends every field of one on-screen group to its stored group row, tagging each row with
     * the category of the tab it came from. It returns a localized message when none of the
     * group's sub-entries has rows, and null otherwise.
     */
    private String syncGroupField(DataEntityPropertyCollection pageProps, DynamicObject pageDy, DynamicObject dyDB) {
        // 是否配置了至少一个字段
        boolean has = false;

        // 同步组内子单据体字段
        List<SubEntryProp> subEntryProps = this.getSubEntryInfo(pageProps);
        for (SubEntryProp subEntryProp : subEntryProps) {
            DynamicObjectCollection pageEntryDys = (DynamicObjectCollection) subEntryProp.getValue(pageDy);
            // 跳过空数据
            if (CollectionUtils.isEmpty(pageEntryDys)) {
                continue;
            }
            // 当前组已配关联数据
            has = true;
            // The entry name is taken from the collection's own type. Both the column prefix and
            // the stored category are derived from it.
            String entryName = pageEntryDys.getDynamicObjectType().getName();
            // 取子集
            DynamicObjectCollection subDysDB = this.getSubDysDB(dyDB);

            // 设置当前组值
            String pre = FieldEntryNameEnum.getTabPreByEntryName(entryName);
            // has is set before this check, so a group whose only rows are in a sub-entry without
            // a known prefix still counts as configured. Those rows are logged and skipped rather
            // than stored.
            if (HRStringUtils.isEmpty(pre)) {
                LOGGER.warn("syncGroupField_entry not exist");
                continue;
            }
            // This category value is what syncEntryFromDb later maps back to an entry name with
            // getEntryNameByValue, so the two lookups must stay inverse to each other for stored
            // fields to reappear on their tab.
            String valueByEntryName = FieldEntryNameEnum.getValueByEntryName(entryName);
            // 循环添加
            for (DynamicObject dy : pageEntryDys) {
                DynamicObject newDy = subDysDB.addNew();
                // 设置字段名
                newDy.set("fieldname", dy.getString(pre + "fieldname"));
                // 字段原始名
                newDy.set("fieldnumber", dy.getString(pre + "fieldnumber"));
                // 设置可编辑
                newDy.set("isedit", dy.getString(pre + "isedit"));
                // 必填
                newDy.set("isrequired", dy.getString(pre + "isrequired"));
                // 可审核
                newDy.set("isaudit", dy.getString(pre + "isaudit"));
                // 字段别名
                newDy.set("displayname", dy.getString(pre + "displayname"));
                // 基础实体ID
                newDy.set("baseentityid", dy.getString(pre + "baseentityid"));
                if (!"tabtext".equals(pre)) {
                    // 附件数
                    newDy.set("shownum", dy.getString(pre + "shownum"));
                }
                // 单据体类型
                newDy.set("category", valueByEntryName);
                // 字段类型
                newDy.set("fieldtype", dy.getString(pre + "fieldtype"));
                // 信息组
                newDy.set("embednumber", dy.getString(pre + "embednumber"));
                // 组
                newDy.set("entitynumber", dy.getString(pre + "entitynumber"));
            }
            // 重置实体值
            this.getView().getModel().updateEntryCache(pageEntryDys);
        }
        // 信息组至少需要配置一个字段
        if (!has) {
            // The message names the group by its localized name, substituted for the %s in the
            // translated text.
            ILocaleString groupName = pageDy.getLocaleString("maingroupname");
            return String.format(
                    ResManager.loadKDString("档案主页区域的“%s”信息组没有配置字段。", "MultiViewConfigPlugin_46", "sihc-soebs-formplugin",
                            new Object[0]), groupName.getLocaleValue());
        }
        return null;
    }

    /**
     * 更新信息组
     *
     * @param pageDy 界面信息组
     * @param dysDB  集合
     * @return 存储信息组
     */
    private DynamicObject syncInfoGroup(DynamicObject pageDy, DynamicObjectCollection dysDB) {
        // 信息组
        DynamicObject dyDB = dysDB.addNew();
        // Copies only the group header columns. The embedseq used to sort new groups is not
        // stored, so after a reload the groups appear in stored row order, which is the order they
        // had on screen when saved.
        dyDB.set("groupname", pageDy.getString("maingroupname"));
        dyDB.set("pagenumber", pageDy.getString("mainpagenumber"));
        dyDB.set("groupnumber", pageDy.getString("maingroupnumber"));
        dyDB.set("allisedit", pageDy.getString("mainallisedit"));
        dyDB.set("allisrequired", pageDy.getString("mainallisrequired"));
        dyDB.set("allisaudit", pageDy.getString("mainallisaudit"));
        return dyDB;
    }

    /**
     * 更新已选、字段总数.
     */
    private void updateFieldTotalAndSelect() {
        // Refreshes both right-hand labels, the selected count and the total, for the current
        // tab's grid.
        this.updateSelectCount();
        this.updateTotalNum();
    }

    /**
     * 更新页签字段总数.
     */
    private void updateTabTotal(String tabName) {
        // Appends "entry" to the tab key to find its entry and writes the localized tab name, two
        // spaces and the count into the page caption. For example, "tabimg" with 3 rows gives the
        // image tab name followed by "  (3)".
        DynamicObjectCollection dynamicObjects = this.getModel().getEntryEntity(tabName + "entry");
        int size = CollectionUtils.isEmpty(dynamicObjects) ? 0 : dynamicObjects.size();
        TabPage tabPage = this.getControl(tabName);
        tabPage.setText(new LocaleString(FieldEntryNameEnum.getTabNameByTabPre(tabName) + "  (" + size + ")"));
    }

    /**
     * 更新字段总数.
     */
    private void updateTotalNum() {
        // Shows the row count of the current tab's entry in "maintotalnum", or 0 when the entry is
        // null, and redraws that label.
        String entityKey = this.getCurrFocusTabEntryName();
        DynamicObjectCollection dynamicObjects = this.getModel().getEntryEntity(entityKey);
        Label labelTotalNum = this.getControl("maintotalnum");
        labelTotalNum.setText(String.valueOf(dynamicObjects == null ? 0 : dynamicObjects.size()));
        this.getView().updateView(labelTotalNum.getKey());
    }

    /**
     * 更新选中字段总数.
     */
    private void updateSelectCount() {
        // Shows how many rows the current tab's grid has selected.
        EntryGrid currFocusTabEntry = this.getCurrFocusTabEntry();
        Label labelSelect = this.getControl("mainselectnum");
        labelSelect.setText(String.valueOf(currFocusTabEntry.getSelectRows().length));
    }

    /**
     * 获取子单据体的单据体.
     *
     * @param dyDB dyDB
     * @return DynamicObjectCollection
     */
    private DynamicObjectCollection getSubDysDB(DynamicObject dyDB) {

        // Returns the first sub-entry property found on the row's type. Callers use it as the
        // stored field list of a stored group row. An error is logged when the type has no
        // sub-entry property.
        DataEntityPropertyCollection properties = dyDB.getDynamicObjectType().getProperties();
        List<SubEntryProp> list = this.getSubEntryInfo(properties);
        if (CollectionUtils.isEmpty(list)) {
            LOGGER.error("getSubDysDB_ERROR");
        }
        return (DynamicObjectCollection) list.get(0).getValue(dyDB);
    }

    /**
     * 获取单据体下的子单据体信息.
     *
     * @param properties properties
     * @return SubEntryProp
     */
    private List<SubEntryProp> getSubEntryInfo(DataEntityPropertyCollection properties) {
        // Keeps only the sub-entry properties, in the type's property order. Several callers
        // depend on that order, either by taking the first one or by iterating all of them.
        return properties.stream().filter(val -> val instanceof SubEntryProp).map(val -> (SubEntryProp) val)
                .collect(Collectors.toList());
    }

    /**
     * 删除确认回调.
     */
    private void delHeadConfirmBack() {
        // 选中行对应的索引
        EntryGrid entryGrid = getView().getControl("headentity");
        // Runs after the delete confirmation and re-reads the selection. Fixed head fields in the
        // selection are dropped. When nothing deletable remains, a tip is shown and no row is
        // deleted.
        int[] rows = entryGrid.getSelectRows();
        if (rows == null || rows.length == 0) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请选择要删除的数据。", "MultiViewConfigPlugin_34", "sihc-soebs-formplugin", new Object[0]));
            return;
        }
        List<String> fixFields = new ArrayList<>(Arrays.asList(HEAD_MUST_FIELD));
        int[] defaultFieldIdx = getDefaultFieldIdx(rows, fixFields, "headfieldnumber");
        if(defaultFieldIdx == null){
            this.getView().showTipNotification(
                    ResManager.loadKDString("“头像、姓名、员工编号、性别、直接上级、部门负责人”不可操作删除。", "MultiViewConfigPlugin_47", "sihc-soebs-formplugin", new Object[0]));
            return;
        }
        getView().getModel().deleteEntryRows("headentity", defaultFieldIdx);
        entryGrid.selectRows(-1);
    }

    /**
     * 去掉所选行中的头像基本字段，返回可以删除的索引
     *
     * @param selectRows 已选行索引
     * @param fixFields  头像基本字段
     * @param fieldNumber  字段名称
     * @return 可以删除头像字段的索引
     */
    private int[] getDefaultFieldIdx(int[] selectRows, List<String> fixFields, String fieldNumber) {
        // Finds the indices of head rows whose field number is a fixed field and removes them from
        // the selection. For example, head rows [name, number, dept] with selection [1,2] give
        // fixed indices [0,1], so [2] is returned. null means nothing is left to delete.
        DynamicObjectCollection dys = this.getView().getModel().getEntryEntity("headentity");
        List<Integer> defaultRow = new ArrayList<>(10);
        for (int idx = 0; idx < dys.size(); idx++) {
            String number = dys.get(idx).getString(fieldNumber);
            if (fixFields.contains(number)) {
                defaultRow.add(idx);
            }
        }
        List<Integer> delRows =
                Arrays.stream(selectRows).filter(row -> !defaultRow.contains(row)).boxed().collect(Collectors.toList());
        if(!CollectionUtils.isEmpty(delRows)){
            // 构造删除数组
            int[] delRowArr = new int[delRows.size()];
            for (int i = 0; i < delRows.size(); i++) {
                delRowArr[i] = delRows.get(i);
            }
            return delRowArr;
        }
        return null;
    }

    /**
     * 移除所选组确认回调.
     */
    private void delGroupConfirmBack() {
        // Deletes every on-screen group row whose page number equals the page part of the focused
        // node id, so all rows sharing that page are removed together. infoGroupDel has already
        // rejected the root node, so the focused id contains "#".
        String focusNodeId = this.getCurrFocusNodeId();
        if (HRStringUtils.isEmpty(focusNodeId)) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请选择要删除的组。", "MultiViewConfigPlugin_11", "sihc-soebs-formplugin", new Object[0]));
            return;
        }

        EntryGrid entryGrid = this.getControl("maingroupentity");

        DynamicObject[] datas = entryGrid.getEntryData().getDataEntitys();

        List<Integer> rowIndexList = new ArrayList<>(datas.length);
        for (int index = 0; index < datas.length; index++) {
            if (this.getCurrEmbedByNodeId(focusNodeId).equals(datas[index].getString("mainpagenumber"))) {
                rowIndexList.add(index);
            }
        }
        // 构造删除数组
        int[] selectRows = new int[rowIndexList.size()];
        for (int i = 0; i < rowIndexList.size(); i++) {
            selectRows[i] = rowIndexList.get(i);
        }

        // 删除指定行
        this.getModel().deleteEntryRows("maingroupentity", selectRows);
        // 更新缓存
        getModel().updateCache();
        // 刷新树
        this.initTreeGroup();
        // 更新字段总数
        this.updateFieldTotalAndSelect();
        // 更新页签字段总数
        this.updateTabTotal(this.getCurrFocusTab());
    }

    /**
     * 编辑组回调.
     *
     * @param closedCallBackEvent closedCallBackEvent
     */
    private void editGroupNameCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Renames a group from the edit dialog. The returned name is a JSON map of language to
        // text, and the number identifies the row to rename. Any other row whose localized name
        // matches per LocaleStringUtil.existEquals aborts with a tip before anything changes.
        Object returnObj = closedCallBackEvent.getReturnData();
        DynamicObjectCollection dynamicObjects = this.getModel().getEntryEntity("maingroupentity");
        if (returnObj instanceof Map) {
            Map<String, Object> returnMap = (Map<String, Object>) returnObj;
            String updateName = (String) returnMap.get("maingroupname");
            String updateNumber = (String) returnMap.get("maingroupnumber");
            // fastjson parses the returned JSON string into a plain map, which is both checked for
            // duplicates and written as the new localized name.
            Map<String, String> infoGroupNameItems = JSON.parseObject(updateName, Map.class);
            int opIndex = -1;
            for (int index = 0; index < dynamicObjects.size(); index++) {
                DynamicObject dynamicObject = dynamicObjects.get(index);
                String number = dynamicObject.getString("maingroupnumber");
                ILocaleString groupNameKey = dynamicObject.getLocaleString("maingroupname");
                if (updateNumber.equals(number)) {
                    opIndex = index;
                } else {
                    // 多语言名称重复校验
                    if (LocaleStringUtil.existEquals(infoGroupNameItems, groupNameKey)) {
                        this.getView().showTipNotification(
                                ResManager.loadKDString("该名字的信息组已经存在。", "MultiViewConfigPlugin_48", "sihc-soebs-formplugin", new Object[0]));
                        return;
                    }
                }
            }
            // opIndex stays -1 when no row has the returned number, and then nothing is written.
            // When several rows match, the last one is renamed. The tree is then rebuilt and the
            // focused node clicked again so its caption changes.
            if (opIndex >= 0) {
                getModel().setValue("maingroupname", infoGroupNameItems, opIndex);
                // 刷新树
                this.refreshTreeNode();
            }
        }
    }

    /**
     * 设置头像区域、信息组回调数据.
     *
     * @param closedCallBackEvent closedCallBackEvent
     */
    private void setCallBackEntityValue(ClosedCallBackEvent closedCallBackEvent) {
        // Appends the picker's returned rows to the head entry or to the group entry, depending on
        // the action id. Any id other than the two handled ones would default to headentity.
        String callBackId = closedCallBackEvent.getActionId();
        // 返回单据体
        String entryName = "headentity";
        // 取回调参数来判断是哪个分录
        if ("headCallBack".equals(callBackId)) {
            entryName = "headentity";
        } else if ("groupCallBack".equals(callBackId)) {
            entryName = "maingroupentity";
        }
        Object retDataObj = closedCallBackEvent.getReturnData();
        if (retDataObj instanceof Map) {
            Map<String, Object> retMap = (Map<String, Object>) retDataObj;
            Object objData = retMap.get("data");
            if (objData instanceof DynamicObjectCollection) {
                DynamicObjectCollection returnData = (DynamicObjectCollection) objData;
                DynamicObjectCollection dynamicObjects = this.getModel().getEntryEntity(entryName);
                // Head rows take field name, base entity id and field number. Group rows take the
                // name, the source number as group number, the number as page number, and the
                // selection sequence, and they are pre-filled with that group's required fields.
                for (DynamicObject retDy : returnData) {
                    DynamicObject dynamicObject = dynamicObjects.addNew();
                    if ("headCallBack".equals(callBackId)) {
                        // 字段名称
                        dynamicObject.set("headfieldname", retDy.getString("fieldname"));
                        // 基础实体ID
                        dynamicObject.set("headpagenumber", retDy.getString("baseentityid"));
                        // 字段编号
                        dynamicObject.set("headfieldnumber", retDy.getString("fieldnumber"));
                    } else if ("groupCallBack".equals(callBackId)) {
                        // 信息组名字
                        dynamicObject.set("maingroupname", retDy.getString("name"));
                        // 信息组编码
                        String number = retDy.getString("sourcenumber");
                        dynamicObject.set("maingroupnumber", number);
                        // 界面编码
                        String embedNumber = retDy.getString("number");
                        dynamicObject.set("mainpagenumber", embedNumber);
                        // 选择页面顺序
                        dynamicObject.set("embedseq", retDy.get("embedseq"));
                        // 配置必填信息
                        this.setInfoGroupMustInputField(dynamicObject, retDy);
                    }
                }

                // 信息组刷新完成之后，按照信息组选择顺序排序
                if ("groupCallBack".equals(callBackId)) {
                    // The whole entry, existing rows included, is re-sorted by embedseq, so the
                    // grid order follows the picker's selection sequence across all groups.
                    dynamicObjects.sort(Comparator.comparingInt(o -> o.getInt("embedseq")));
                }
                // Rows were added directly on the collection rather than through the model, so the
                // entry cache must be updated before the view is redrawn.
                this.getModel().updateEntryCache(dynamicObjects);
                this.getView().updateView(entryName);
                // 信息组增加以后需要更新树
                if ("groupCallBack".equals(callBackId)) {
                    // For new groups, refreshTreeNode rebuilds the tree and clicks the focused
                    // node again, so counts and panels match the new groups.
                    this.refreshTreeNode();
                }
            }
        }
    }

    /**
     * 给信息设置必填和可编辑.
     *
     * @param groupDy groupDy
     * @param dy      dy
     */
    private void setInfoGroupMustInputField(DynamicObject groupDy, DynamicObject dy) {
        // Pre-fills a new group with the fields that FieldAnalysisService returns as required for
        // its page and source entity. Rows are grouped by category, and each group of rows is
        // added to the sub-entry whose category matches. Every returned row of a category is
        // added, together with its system flags, whatever its isrequired value.
        String number = dy.getString("sourcenumber");
        String embedNumber = dy.getString("number");
        // 取界面元数据中的必填字段
        DynamicObjectCollection mustInputFields = SERVICE.getMustInputFields(getView(), embedNumber, number);

        if (!CollectionUtils.isEmpty(mustInputFields)) {
            // 按类型整理
            Map<String, List<DynamicObject>> fieldMap =
                    mustInputFields.stream().collect(Collectors.groupingBy(dyObj -> dyObj.getString("category")));
            // 获取组的子单据体
            List<SubEntryProp> subEntryProps = this.getSubEntryInfo(groupDy.getDynamicObjectType().getProperties());
            if (!CollectionUtils.isEmpty(subEntryProps)) {
                for (SubEntryProp subEntryProp : subEntryProps) {
                    // 获取组下的某一个单据体
                    DynamicObjectCollection subFields = (DynamicObjectCollection) subEntryProp.getValue(groupDy);
                    String subEntryName = subFields.getDynamicObjectType().getName();
                    // 获取单据体类型
                    String valueByEntryName = FieldEntryNameEnum.getValueByEntryName(subEntryName);
                    // A sub-entry whose category has no returned rows is left empty.
                    List<DynamicObject> dynamicObjects = fieldMap.get(valueByEntryName);
                    // 此类型下没有必填字段则跳过
                    if (CollectionUtils.isEmpty(dynamicObjects)) {
                        continue;
                    }
                    // 取子集
                    DynamicObjectCollection subDysDB = subFields;
                    String tabPre = FieldEntryNameEnum.getTabPreByEntryName(subEntryName);
                    for (DynamicObject retDy : dynamicObjects) {
                        DynamicObject dynamicObject = subDysDB.addNew();
                        // 设置字段值
                        this.setFieldValue(groupDy, retDy, dynamicObject, tabPre);
                        // The system flag columns take the service's own values, so these rows
                        // start with their system required/editable markers before any tree click.
                        dynamicObject.set(tabPre + "isedit" + "sys", retDy.getString("isedit"));
                        dynamicObject.set(tabPre + "isrequired" + "sys", retDy.getString("isrequired"));
                    }
                }
            }
        }
    }

    /**
     * 更新字段回调.
     *
     * @param closedCallBackEvent closedCallBackEvent
     */
    private void setFieldEntryValue(ClosedCallBackEvent closedCallBackEvent) {
        // Appends the fields picked for the current tab of the focused group. The rows are created
        // in one batch, then filled by index starting at the old row count. For example, 4
        // existing rows and 2 picked gives rows 4 and 5. Both the editable value and its "sys"
        // copy take the picker's returned value.
        String currFocusTabEntryName = this.getCurrFocusTabEntryName();
        Object retDataObj = closedCallBackEvent.getReturnData();
        if (retDataObj instanceof Map) {
            Map<String, Object> retMap = (Map<String, Object>) retDataObj;
            Object objData = retMap.get("data");
            if (objData instanceof DynamicObjectCollection) {
                DynamicObjectCollection returnData = (DynamicObjectCollection) objData;
                // An empty pick returns before any rows are created or counts are refreshed.
                if (CollectionUtils.isEmpty(returnData)) {
                    return;
                }
                // 返回对象的大小
                DynamicObjectCollection dynamicObjects = this.getModel().getEntryEntity(currFocusTabEntryName);
                // 记录当前界面中的总数，更新时从这个index开始添加
                int entitySize = 0;
                if (!CollectionUtils.isEmpty(dynamicObjects)) {
                    entitySize = dynamicObjects.size();
                }
                this.getModel().batchCreateNewEntryRow(currFocusTabEntryName, returnData.size());
                IDataModel entityMode = this.getModel();
                // The column prefix comes from the current tab's entry name, the same entry the
                // rows were just created in.
                String tabPre = FieldEntryNameEnum.getTabPreByEntryName(currFocusTabEntryName);
                for (DynamicObject retDy : returnData) {
                    // 设置字段名
                    entityMode.setValue(tabPre + "fieldname",
                            retDy.getString("fieldname"), entitySize);
                    // 字段原始名
                    entityMode.setValue(tabPre + "fieldnumber",
                            retDy.getString("fieldnumber"), entitySize);
                    // 设置可编辑
                    entityMode.setValue(tabPre + "isedit",
                            retDy.getString("isedit"), entitySize);
                    entityMode.setValue(tabPre + "isedit" + "sys",
                            retDy.getString("isedit"), entitySize);
                    // 必填
                    entityMode.setValue(tabPre + "isrequired",
                            retDy.getString("isrequired"), entitySize);
                    entityMode.setValue(tabPre + "isrequired" + "sys",
                            retDy.getString("isrequired"), entitySize);
                    // 字段类型
                    entityMode.setValue(tabPre + "fieldtype",
                            retDy.getString("fieldtype"), entitySize);
                    // 基础实体ID
                    entityMode.setValue(tabPre + "baseentityid",
                            retDy.getString("baseentityid"), entitySize);
                    // 信息组
                    entityMode.setValue(tabPre + "embednumber",
                            retDy.getString("embednumber"), entitySize);
                    // 组
                    entityMode.setValue(tabPre + "entitynumber",
                            retDy.getString("entitynumber"), entitySize);
                    entitySize++;
                }

                // 添加以后，刷新树和更新配置页签字段数
                this.refreshAndFocusNode();
                // 更新当前页签的字段总数
                this.updateTabTotal(this.getCurrFocusTab());
                // 更新右侧字段总数
                this.updateTotalNum();
            }
        }
    }

    /**
     * 初始化树节点.
     */
    private void initTreeGroup() {
        // Rebuilds the whole tree from the on-screen groups and selects root. The listener is
        // added again after the rebuild, and the click is fired so treeNodeClick's root branch
        // aggregates all fields before the root node is focused.
        TreeView treeView = this.loadTreeNode();
        // 绑定树节点点击事件
        treeView.addTreeNodeClickListener(this);
        // 主动触发树节点点击事件
        treeView.treeNodeClick("", "root");
        // 聚焦根节点
        treeView.focusNode(new TreeNode("", "root", ""));
    }

    /**
     * 添加字段后，刷新树并聚焦当前节点.
     */
    private void refreshAndFocusNode() {
        // Rebuilds the tree to update field counts and keeps the focused node, but fires no click,
        // so the right-hand panel is not reloaded.
        String focusId = this.getCurrFocusNodeId();
        TreeView treeView = this.loadTreeNode();
        treeView.focusNode(new TreeNode("", focusId, ""));
    }

    /**
     * 刷新树，并重新触发当前节点点击
     */
    private void refreshTreeNode() {
        // 刷新后树应该选择当前节点
        String focusId = this.getCurrFocusNodeId();
        // Unlike refreshAndFocusNode, this also fires a click on the focused node, so the
        // switches, system flags and counts are recalculated for it.
        TreeView treeView = this.loadTreeNode();
        treeView.addTreeNodeClickListener(this);
        treeView.focusNode(new TreeNode("", focusId, ""));
        treeView.treeNodeClick("", focusId);
    }

    /**
     * 返回当前界面节点.
     */
    private String getCurrFocusNodeId() {
        // "2" returns the full focused id, for example "p1#g1", or "root".
        return this.getSubEmbedNodeId("2");
    }

    /**
     * 返回当前节点的界面编码.
     */
    private String getCurrFocusNodeEmbedId() {
        return this.getSubEmbedNodeId("1");
    }

    /**
     * 返回当前节点的实体编码.
     */
    private String getCurrFocusNodeEntityId() {
        return this.getSubEmbedNodeId("0");
    }

    /**
     * 返回组ID或者界面ID
     *
     * @param pre pre
     * @return String
     */
    private String getSubEmbedNodeId(String pre) {
        // Splits the focused node id: "2" gives the whole id, "1" the part before "#", and "0" the
        // part after. For example, focus "p1#g1" gives "p1", "g1" and "p1#g1". With no focus,
        // "root" is returned, and an id without "#" is returned unchanged for every selector.
        TreeView treeView = this.getControl("mainareatree");
        String focusId = treeView.getTreeState().getFocusNodeId();
        if (HRStringUtils.isEmpty(focusId)) {
            return "root";
        } else if (focusId.contains("#") && !"2".equals(pre)) {
            // 判断是否是界面1
            if ("1".equals(pre)) {
                return this.getCurrEmbedByNodeId(focusId);
            } else {
                return this.getCurrEntityByNodeId(focusId);
            }
        } else {
            return focusId;
        }
    }

    /**
     * 从节点解析出当前界面的主子集.
     *
     * @param nodeId nodeId
     * @return 主子集
     */
    private String getCurrEmbedByNodeId(String nodeId) {
        // Precondition: nodeId must contain "#", as ids built by createTreeNode do. Without it,
        // indexOf returns -1 and substring(0, -1) throws.
        int index = nodeId.indexOf("#");
        return nodeId.substring(0, index);
    }

    /**
     * 从节点解析出当前界面的实体.
     *
     * @param nodeId nodeId
     * @return 组
     */
    private String getCurrEntityByNodeId(String nodeId) {
        // Returns the text after the first "#". Without "#", index + 1 is 0 and the whole id is
        // returned, so "root" maps to "root".
        int index = nodeId.indexOf("#");
        return nodeId.substring(index + 1);
    }

    /**
     * 返回当前选中的页签.
     */
    private String getCurrFocusTab() {
        // Returns the current tab page key, such as "tabtext", which other helpers extend with
        // "entry" or use as a column prefix.
        return this.getView().<Tab>getControl("maintab").getCurrentTab();
    }

    /**
     * 返回当前选中的页签的单据体.
     */
    private EntryGrid getCurrFocusTabEntry() {
        // The grid key is the tab key plus "entry", so each tab page must have its grid named that
        // way.
        return this.getControl(this.getCurrFocusTab() + "entry");
    }

    /**
     * 返回当前选中的页签的单据体标识.
     */
    private String getCurrFocusTabEntryName() {
        return this.getCurrFocusTabEntry().getEntryKey();
    }

    /**
     * 获取当前选中节点的组信息
     *
     * @return DynamicObject
     */
    private DynamicObject getCurrGroupDy() {
        // Finds the on-screen group whose group number equals the entity part of the focused node.
        // The first match is returned, root focus matches the root row, and null means no match.
        DynamicObjectCollection dynamicObjectCollection = this.getModel().getEntryEntity("maingroupentity");

        for (DynamicObject dy : dynamicObjectCollection) {
            if (HRStringUtils.equals(dy.getString("maingroupnumber"), this.getCurrFocusNodeEntityId())) {
                return dy;
            }
        }
        return null;
    }

    /**
     * 根据当前树节点，获取主页选择面板勾选的哪一行.
     */
    private int getCurrGroupIndex() {
        // Finds the row by page number against the page part of the focused node. When nothing
        // matches it returns 0, so callers then act on the first row.
        DynamicObjectCollection dynamicObjectCollection = this.getModel().getEntryEntity("maingroupentity");
        int size = dynamicObjectCollection.size();
        for (int idx = 0; idx < size; idx++) {
            DynamicObject dy = dynamicObjectCollection.get(idx);
            if (HRStringUtils.equals(dy.getString("mainpagenumber"), this.getCurrFocusNodeEmbedId())) {
                return idx;
            }
        }
        return 0;
    }

    /**
     * 加载树节点，强刷树
     *
     * @return TreeView
     */
    private TreeView loadTreeNode() {
        // Builds root plus one child per non-root group. Each child's count is the sum of its
        // sub-entry sizes, and root shows the total. For example, group A with 3 text and 1 image
        // field and group B with 2 fields give "A(4) ", "B(2) " and root "(6) ". Existing nodes
        // are deleted and the new root is added opened.
        TreeView treeView = this.getControl("mainareatree");
        // 加载根节点，并刷新字段总数
        TreeNode root = this.getRootTree();
        // 加载子节点
        DynamicObjectCollection dynamicObjects = this.getModel().getEntryEntity("maingroupentity");
        if (!CollectionUtils.isEmpty(dynamicObjects)) {
            int total = 0;
            List<SubEntryProp> subEntryProps = getSubEntryInfo(dynamicObjects.getDynamicObjectType().getProperties());
            for (DynamicObject dy : dynamicObjects) {
                if ("root".equals(dy.getString("maingroupnumber"))) {
                    continue;
                }
                int size = 0;
                for (SubEntryProp subEntryProp : subEntryProps) {
                    DynamicObjectCollection fields = (DynamicObjectCollection) subEntryProp.getValue(dy);
                    if (!CollectionUtils.isEmpty(fields)) {
                        size = size + fields.size();
                    }
                }
                TreeNode treeNode = createTreeNode(root, dy);
                treeNode.setText(this.formatGroupTextAndTotal(treeNode.getText(), size));
                total += size;
            }
            root.setText(this.formatGroupTextAndTotal(root.getText(), total));
        }
        treeView.deleteAllNodes();
        root.setIsOpened(true);
        treeView.addNode(root);
        return treeView;
    }

    /**
     * 格式化文本.
     *
     * @param text text
     * @param size 数量
     * @return text
     */
    private String formatGroupTextAndTotal(String text, Integer size) {
        // Appends the count in parentheses followed by one trailing space, for example "Name" and
        // 4 give "Name(4) ".
        return text + "(" + size + ") ";
    }

    /**
     * 创建树节点.
     *
     * @param root root
     * @param dy   dy
     * @return TreeNode
     */
    private TreeNode createTreeNode(TreeNode root, DynamicObject dy) {
        // The node id joins the page number and the group number with "#". getCurrEmbedByNodeId
        // and getCurrEntityByNodeId split it back at the first "#", so neither number should
        // contain "#".
        TreeNode curNode = new TreeNode();
        // 节点ID由界面编码和组编码组成
        curNode.setId(dy.getString("mainpagenumber") + "#" + dy.getString("maingroupnumber"));
        // 下面这个是组名
        curNode.setText(dy.getString("maingroupname"));
        curNode.setParentid(root.getId());
        root.addChild(curNode);
        return curNode;
    }

    /**
     * 获取根节点.
     *
     * @return node
     */
    private TreeNode getRootTree() {
        // Adds the synthetic root row only when "cachetreeroot" is unset, then sets the flag, so
        // repeated tree rebuilds do not add more root rows. A new root TreeNode is returned every
        // time.
        String text = ResManager.loadKDString("全部信息组", "MultiViewConfigPlugin_0", "sihc-soebs-formplugin", new Object[0]);
        if (this.getPageCache().get("cachetreeroot") == null) {
            // 记录赋值前的数据变更状态
            boolean changed = this.getModel().getDataChanged();
            // 在主页区域单据体中新增根节点行
            int entitySize = this.getModel().getEntryEntity("maingroupentity").size();
            // The new row's index is the row count before creation, so the root row is appended
            // after any existing groups.
            this.getModel().batchCreateNewEntryRow("maingroupentity", 1);
            IDataModel entityMode = this.getControl("maingroupentity").getModel();
            // 信息组名字
            entityMode.setValue("maingroupname", text, entitySize);
            // 信息组实体
            entityMode.setValue("mainpagenumber", "root", entitySize);
            // 信息组组
            entityMode.setValue("maingroupnumber", "root", entitySize);

            // 标记根节点已创建
            this.getPageCache().put("cachetreeroot", "1");
            // The changed flag saved before the insert is restored, so adding the root row alone
            // does not mark an untouched bill as modified.
            if (!changed) {
                this.getModel().setDataChanged(false);
            }
        }
        return new TreeNode("", "root", text, true);
    }

    /**
     * 处理头像相关页签.
     *
     * @param key 对应的key
     */
    private void headLabelPoint(String key) {
        // Routes head-area buttons. Deleting goes through a confirmation first; adding and moving
        // act at once.
        switch (key) {
            case "tabheadnew":
                this.headFieldAdd();
                break;
            case "tabheaddelete":
                this.removeHeadField();
                break;
            case "tabheadmoveup":
                this.moveHeadField(true);
                break;
            case "tabheadmovedown":
                this.moveHeadField(false);
                break;
            default:
                break;
        }
    }

    /**
     * 移动头像字段.
     *
     * @param isUp isUp
     */
    public void moveHeadField(boolean isUp) {
        // Moves the selected head rows one step up or down in the model. Without a selection it
        // shows a tip and does nothing.
        EntryGrid entryGrid = getView().getControl("headentity");
        int[] rows = entryGrid.getSelectRows();
        if (rows == null || rows.length == 0) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请选择要移动的数据。", "MultiViewConfigPlugin_49", "sihc-soebs-formplugin", new Object[0]));
            return;
        }
        if (isUp) {
            // 上移
            getView().getModel().moveEntryRowsUp("headentity", rows);
        } else {
            // 下移
            getView().getModel().moveEntryRowsDown("headentity", rows);
        }
    }

    /**
     * 移除头像.
     */
    private void removeHeadField() {
        // 选中行对应的索引
        EntryGrid entryGrid = getControl("headentity");
        // Only checks that something is selected and asks for confirmation. delHeadConfirmBack
        // re-reads the selection and does the deletion after the user agrees.
        int[] rows = entryGrid.getSelectRows();
        if (rows == null || rows.length == 0) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请选择要删除的数据。", "MultiViewConfigPlugin_34", "sihc-soebs-formplugin", new Object[0]));
            return;
        }
        ConfirmCallBackListener confirm = new ConfirmCallBackListener("headdeletefieldconfirm", this);
        String msg = ResManager.loadKDString("是否删除该字段信息？", "MultiViewConfigPlugin_4", "sihc-soebs-formplugin", new Object[0]);
        this.getView().showConfirm(msg, MessageBoxOptions.OKCancel, confirm);
    }

    /**
     * 显示新增信息界面
     *
     * @param params 参数
     */
    private void showAddInfoForm(Map<String, Object> params) {
        // 字段增加入口类型：头像-字段、信息组、组-字段
        String type = (String) params.get("fieldregiontype");
        // Adds the bill's file type, VIEW status and the employee-self flag to the picker
        // parameters, then builds a modal FormShowParameter from the map. setOtherCustomParam
        // reads "tabtype" back through getCustomParam.
        String formId = (String) params.get("formId");
        params.put("formId", formId);
        // 适用档案类型
        long fileTypeId = this.getView().getModel().getDataEntity().getLong("erfiletype.id");
        params.put("erfiletype", fileTypeId);

        params.put("status", OperationStatus.VIEW);
        params.put("employeeself", isEmployeeSelf());
        // 创建表单参数
        FormShowParameter formShowParameter = FormShowParameter.createFormShowParameter(params);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // 设置其他自定义参数
        this.setOtherCustomParam(type, formShowParameter);
        // 展示界面
        this.getView().showForm(formShowParameter);
    }

    /**
     * 设置其他自定义参数. 设置关闭回调，并传递已选择的字段或信息组
     *
     * @param type                增加字段点类型
     * @param formShowParameter 展示参数
     */
    private void setOtherCustomParam(String type, FormShowParameter formShowParameter) {

        // 字段到字段，头像配置
        if ("fieldfield".equals(type)) {
            // Sets the close callback id for the picker type and passes the field numbers or page
            // numbers already present as a comma-joined list. Any parent custom parameter whose
            // key starts with "show" is forwarded to the picker as well.
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "headCallBack"));
            // 传递已选的头像字段
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("headentity");
            if (!CollectionUtils.isEmpty(entryEntity)) {
                String selectField = entryEntity.stream().map(dy -> dy.getString("headfieldnumber"))
                        .collect(Collectors.joining(","));
                formShowParameter.setCustomParam("selectfield", selectField);
            }
        } else if ("groupinfo".equals(type)) {
            // 信息组配置
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("maingroupentity");
            if (!CollectionUtils.isEmpty(entryEntity)) {
                String selectGroup = entryEntity.stream().map(dy -> dy.getString("mainpagenumber"))
                        .collect(Collectors.joining(","));
                formShowParameter.setCustomParam("selectgroup", selectGroup);
            }
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "groupCallBack"));
        } else if ("groupfield".equals(type)) {
            // tabtype was put into params by addGroupField, and it selects which tab entry
            // supplies the already-chosen field numbers.
            String tabType = (String) formShowParameter.getCustomParam("tabtype");
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(tabType + "entry");
            if (!CollectionUtils.isEmpty(entryEntity)) {
                String selectGroup = entryEntity.stream().map(dy -> dy.getString(tabType + "fieldnumber"))
                        .collect(Collectors.joining(","));
                formShowParameter.setCustomParam("selectfield", selectGroup);
            }
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "groupFieldCallBack"));
        }

        // 把父界面以show开头的自定义参数传递给子界面
        FormShowParameter parentView = this.getView().getFormShowParameter();
        Map<String, Object> customParams = parentView.getCustomParams();
        Set<Map.Entry<String, Object>> entries = customParams.entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            String key = entry.getKey();
            // Keys are forwarded with their values unchanged; empty keys and keys without the
            // "show" prefix are not passed on.
            if (HRStringUtils.isNotEmpty(key) && key.startsWith("show")) {
                formShowParameter.setCustomParam(key, entry.getValue());
            }
        }
    }

    /**
     * 处理字段相关页签，key是按钮的key.
     *
     * @param key key
     */
    private void fieldLabelPoint(String key) {
        // The focused node and current tab are read once and given to add and delete. The move
        // handlers read them again themselves.
        String currFocusNodeId = this.getCurrFocusNodeId();
        String currentTab = this.getCurrFocusTab();
        switch (key) {
            case "mainlbladdfield":
                this.addGroupField(currFocusNodeId, currentTab);
                break;
            case "mainlbldeletefield":
                this.delGroupFieldConfirm(currFocusNodeId, currentTab);
                break;
            case "mainlblmoveup":
                this.moveEntryFieldRows(true);
                break;
            case "mainlblmovedown":
                this.moveEntryFieldRows(false);
                break;
            case "mainlblup":
                this.moveFieldTop();
                break;
            case "mainlbldown":
                this.moveFieldDown();
                break;
            default:
                break;
        }
    }

    /**
     * 字段移动到最底.
     */
    private void moveFieldDown() {
        // Moves the selection down one step per call until the first selected row would reach the
        // last index. For example, 5 rows with row 1 selected make three calls. The loop stops
        // early when moveEntryFieldRows refuses, for instance on the root node.
        String subEntryKey = this.getCurrFocusTabEntryName();
        EntryGrid entryGrid = this.getControl(subEntryKey);
        int[] rows = entryGrid.getSelectRows();
        if (rows.length == 0) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请选择要移动的字段。", "MultiViewConfigPlugin_20", "sihc-soebs-formplugin", new Object[0]));
            return;
        }
        DynamicObjectCollection collection = this.getModel().getEntryEntity(subEntryKey);
        if (CollectionUtils.isEmpty(collection)) {
            return;
        }
        int length = collection.size();
        // 循环下移直到底部
        for (int index = rows[0]; index < length - 1; index++) {
            if (!this.moveEntryFieldRows(false)) {
                return;
            }
        }
    }

    /**
     * 字段移动到最顶.
     */
    private void moveFieldTop() {
        // Calls the one-step move up once per position for each selected row, counting down to a
        // limit that grows by one per row. For example, selection [2,4] makes 2 calls for the
        // first row and 3 for the second, 5 in all. Each call moves the grid's whole current
        // selection.
        String subEntryKey = this.getCurrFocusTabEntryName();
        EntryGrid entryGrid = this.getControl(subEntryKey);
        int[] rows = entryGrid.getSelectRows();
        if (rows.length == 0) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请选择要移动的字段。", "MultiViewConfigPlugin_20", "sihc-soebs-formplugin", new Object[0]));
        }
        // 依次把选中行上移到顶部，保持选中行的先后顺序
        int end = 0;
        for (int row : rows) {
            for (int index = row; index > end; index--) {
                if (!this.moveEntryFieldRows(true)) {
                    return;
                }
            }
            end++;
        }
    }

    /**
     * 移动组字段.
     *
     * @param isUp isUp
     */
    private boolean moveEntryFieldRows(boolean isUp) {
        // Moves the current selection one step and returns false, after a tip, when nothing is
        // selected or root is focused. The loops in moveFieldTop and moveFieldDown stop on that
        // false. Only the model cache is refreshed, because moving rows does not change the tree
        // counts.
        String subEntryKey = this.getCurrFocusTabEntryName();
        EntryGrid entryGrid = this.getControl(subEntryKey);
        int[] rows = entryGrid.getSelectRows();
        if (rows.length == 0) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请选择要移动的字段。", "MultiViewConfigPlugin_20", "sihc-soebs-formplugin", new Object[0]));
            return false;
        }

        String focusId = this.getCurrFocusNodeId();
        if (HRStringUtils.isEmpty(focusId) || "root".equals(focusId)) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请在子组中移动字段顺序。", "MultiViewConfigPlugin_19", "sihc-soebs-formplugin", new Object[0]));
            return false;
        }
        if (isUp) {
            // 上移
            this.getModel().moveEntryRowsUp(subEntryKey, rows);
        } else {
            // 下移
            this.getModel().moveEntryRowsDown(subEntryKey, rows);
        }
        // 树不需要刷新
        this.getModel().updateCache();
        return true;
    }

    /**
     * 移除组字段确认.
     *
     * @param currFocusNodeId 当前焦点节点ID
     * @param currentTab      当前焦点页签
     */
    private void delGroupFieldConfirm(String currFocusNodeId, String currentTab) {
        // Checks the selection and rejects the root node before asking for confirmation.
        // delGroupFieldConfirmBack does the deletion, which keeps required fields.
        EntryGrid currFocusTabEntry = this.getCurrFocusTabEntry();
        int[] rows = currFocusTabEntry.getSelectRows();
        if (rows.length == 0) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请选择要删除字段。", "MultiViewConfigPlugin_33", "sihc-soebs-formplugin", new Object[0]));
            return;
        }

        if ("root".equals(currFocusNodeId)) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("不能在根节点删除字段。", "MultiViewConfigPlugin_21", "sihc-soebs-formplugin", new Object[0]));
            return;
        }
        ConfirmCallBackListener confirm = new ConfirmCallBackListener("fielddeleteconfirm", this);
        String msg = ResManager.loadKDString("是否删除该字段信息？", "MultiViewConfigPlugin_4", "sihc-soebs-formplugin", new Object[0]);
        this.getView().showConfirm(msg, MessageBoxOptions.OKCancel, confirm);
    }

    /**
     * 组字段增加.
     *
     * @param currFocusNodeId 当前焦点节点ID
     * @param currentTab      当前焦点页签
     */
    private void addGroupField(String currFocusNodeId, String currentTab) {
        // 打开字段选择界面，传递当前节点的界面、实体和页签，关闭回调返回选择结果
        if (HRStringUtils.isEmpty(currFocusNodeId) || "root".equals(currFocusNodeId)) {
            // Adding fields needs a real group node. The picker receives the node's page part and
            // entity part, the current tab key, and "groupfield" so the close callback appends to
            // that tab.
            this.getView().showTipNotification(
                    ResManager.loadKDString("请先选择信息组，再添加字段。", "MultiViewConfigPlugin_5", "sihc-soebs-formplugin", new Object[0]));
        } else {
            Map<String, Object> params = new HashMap<>(16);
            params.put("analyregion", this.getCurrFocusNodeEmbedId());
            params.put("analyregionentityaumber", this.getCurrFocusNodeEntityId());
            params.put("fieldregiontype", "groupfield");
            params.put("tabtype", currentTab);
            params.put("formId", "soebs_fileviewfield");
            this.showAddInfoForm(params);
        }
    }

    /**
     * 信息组相关页签.
     *
     * @param key key
     */
    private void infoGroupLabelPoint(String key) {
        // Routes group buttons. Editing opens a dialog; deletion asks for confirmation first.
        switch (key) {
            case "addgroup":
                this.infoGroupAdd();
                break;
            case "editgroup":
                this.infoGroupEdit();
                break;
            case "delgroup":
                this.infoGroupDel();
                break;
            default:
                break;
        }
    }

    /**
     * 删除信息组.
     */
    private void infoGroupDel() {
        // Empty and root focus are rejected with separate tips. The confirmation text warns that
        // the group and all its fields go together.
        String focusNodeId = this.getCurrFocusNodeId();
        if (HRStringUtils.isEmpty(focusNodeId)) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请选择要删除的组。", "MultiViewConfigPlugin_11", "sihc-soebs-formplugin", new Object[0]));
            return;
        } else if ("root".equals(focusNodeId)) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("不能删除根节点。", "MultiViewConfigPlugin_23", "sihc-soebs-formplugin", new Object[0]));
            return;
        }
        ConfirmCallBackListener confirm = new ConfirmCallBackListener("delGroupCallBack", this);
        String msg = ResManager.loadKDString("该操作会将此信息组以及此信息组下的所有字段一并删除，是否继续？", "MultiViewConfigPlugin_50", "sihc-soebs-formplugin", new Object[0]);
        this.getView().showConfirm(msg, MessageBoxOptions.OKCancel, confirm);
    }

    /**
     * 编辑信息组.
     */
    private void infoGroupEdit() {
        // Finds the first group row whose page number equals the focused node's page part and
        // opens the name editor with its localized name and number. If no row matches, both
        // parameters are passed as null.
        String focusNodeId = this.getCurrFocusNodeId();
        if (HRStringUtils.isEmpty(focusNodeId)) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请选择要更新的组。", "MultiViewConfigPlugin_10", "sihc-soebs-formplugin", new Object[0]));
            return;
        } else if ("root".equals(focusNodeId)) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("不能编辑根节点。", "MultiViewConfigPlugin_24", "sihc-soebs-formplugin", new Object[0]));
            return;
        }
        ILocaleString infoGroupName = null;
        String infoGroupNumber = null;
        EntryGrid entryGrid = this.getControl("maingroupentity");
        DynamicObject[] datas = entryGrid.getEntryData().getDataEntitys();
        for (DynamicObject dynamicObject : datas) {
            String number = dynamicObject.getString("mainpagenumber");
            if (this.getCurrEmbedByNodeId(focusNodeId).equals(number)) {
                infoGroupName = dynamicObject.getLocaleString("maingroupname");
                infoGroupNumber = dynamicObject.getString("maingroupnumber");
                break;
            }
        }

        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("soebs_fileviewgroupedit");
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "editGroupCallBack"));
        formShowParameter.setCustomParam("maingroupname", infoGroupName);
        formShowParameter.setCustomParam("maingroupnumber", infoGroupNumber);
        this.getView().showForm(formShowParameter);
    }

    /**
     * 增加头像.
     */
    private void headFieldAdd() {
        // Employee-self bills return without a message. Otherwise the picker analyses the head
        // form soebs_fileheadcadre as both the region and the entity.
        String analyPage = "soebs_fileheadcadre";
        if (isEmployeeSelf()) {
            return;
        }
        Map<String, Object> params = new HashMap<>(16);
        // 头像的分析界面和实体都是头像界面
        params.put("analyregion", analyPage);
        params.put("analyregionentityaumber", analyPage);
        params.put("fieldregiontype", "fieldfield");
        params.put("formId", "soebs_fileviewfield");
        this.showAddInfoForm(params);
    }

    /**
     * 增加信息组.
     */
    private void infoGroupAdd() {
        // New groups can only be added while root is focused, and only once a file type is chosen
        // (an id of 0 means none). Employee-self bills analyse two fixed forms; otherwise the page
        // form is chosen by file type id, and an unlisted id leaves it as an empty string.
        String currFocusNodeId = this.getCurrFocusNodeId();
        if (!"root".equals(currFocusNodeId)) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("不能再添加子信息组。", "MultiViewConfigPlugin_13", "sihc-soebs-formplugin", new Object[0]));
            return;
        }
        Map<String, Object> params = new HashMap<>(16);
        params.put("fieldregiontype", "groupinfo");
        // 分析区域
        long fileTypeId = this.getView().getModel().getDataEntity().getLong("erfiletype.id");
        if (fileTypeId == 0) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请先选择适用档案类型。", "MultiViewConfigPlugin_51", "sihc-soebs-formplugin", new Object[0]));
            return;
        }
        if (isEmployeeSelf()) {
            params.put("analyregiontwo", "hspm_myermanfilereform");
            params.put("analyregion", "hspm_ermanfilemob");
        } else {
            String cadrePageForm = "";
            if (fileTypeId == 1789042322663604224L) {
                cadrePageForm = "soebs_bakcadreviewinfo";
            }else if (fileTypeId == 1824701747554163712L) {
                cadrePageForm = "soebs_bakcadresnapinfo";
            }else if (fileTypeId == 1777568566262990848L) {
                cadrePageForm = "soebs_cadrefileinfo";
            }else if (fileTypeId == 1787004807962185728L) {
                cadrePageForm = "soebs_cadrefilesnapinfo";
            }
            params.put("analyregion", cadrePageForm);
        }
        params.put("formId", "soebs_fileviewinfogroup");
        this.showAddInfoForm(params);
    }

    private boolean isEmployeeSelf() {
        // Reads the employee-self flag with a direct boolean cast. It decides the fixed page
        // source, the locked filepageinfo field, the disabled head-field adding and the forms
        // offered when adding groups.
        return (boolean) this.getModel().getValue("employeeself");
    }

    /**
     * 限制附件数量.
     * @param args 事件参数
     */
    private void limitAttachtCount(PropertyChangedArgs args) {
        // Range-checks a show count on the row that changed. A value of 0 or less is reset to 1
        // with a tip. The property name is rewritten to find that row's entity number, for example
        // "tabimgshownum" becomes "tabimgentitynumber". Rows for the three listed entities are
        // capped at 1, so 3 on such a row becomes 1.
        ChangeData changeData = args.getChangeSet()[0];
        int newValue = (int) changeData.getNewValue();
        if (newValue <= 0 ) {
            // The correction is written directly on the row object rather than through
            // model.setValue. The entry is not redrawn here.
            changeData.getDataEntity().set(args.getProperty().getName(), 1);
            this.getView().showTipNotification(ResManager.loadKDString("附件数不合法，已为您设置成默认数量", "MultiViewConfigPlugin_35", "sihc-soebs-formplugin", new Object[0]));
            return;
        }
        String tabAttachEntityNumber = changeData.getDataEntity().getString(args.getProperty().getName().replace("shownum", "entitynumber"));
        if (("hrpi_rotationinfo".equals(tabAttachEntityNumber) || "soecs_taketemposinfo".equals(tabAttachEntityNumber) || "soecs_helpbuildinfo".equals(tabAttachEntityNumber))
            && newValue > 1) {
            changeData.getDataEntity().set(args.getProperty().getName(), 1);
            this.getView().showTipNotification(ResManager.loadKDString("不允许超过最大附件数，已为您将可上传的附件数量设置成最大值。", "MultiViewConfigPlugin_31", "sihc-soebs-formplugin", new Object[0]));
        }

    }
}
