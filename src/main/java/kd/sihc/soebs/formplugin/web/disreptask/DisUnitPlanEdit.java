/*
 * Drives the edit page of a filling-unit plan. When a new record is created, it defaults "org"
 * from the current user's first HR business unit. It also defaults "disunit" to the company of the
 * user's main position, but only when the user may use that company. The "add" operation opens a
 * multi-select list of HR admin orgs, and its close callback appends one "entryentity" row per
 * picked org, capped at 1000 rows in total. The "setmsgnotifyroles" operation opens a
 * single-select role list, and its callback writes the chosen role into "msgnotifyrole" on the
 * selected grid rows.
 */
package kd.sihc.soebs.formplugin.web.disreptask;

import com.google.common.base.Stopwatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.util.HRBaseDataConfigUtil;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.DimValueResult;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.sihc.soebs.business.application.external.AuthorityExternalService;
import kd.sihc.soebs.business.application.external.ManageOrgExternalService;
import kd.sihc.soebs.business.application.external.SihcEmpPosOrgRelService;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;

/**
 * 表单插件-填报单位计划
 */
public final class DisUnitPlanEdit extends HRDataBaseEdit implements UploadListener, BeforeF7SelectListener {

    /**
     * Logger that records how long the permission lookup and the opening of the org list take.
     */
    private static final Log LOG = LogFactory.getLog(DisUnitPlanEdit.class);

    /**
     * Helper bound to "haos_adminorghrf7", the same entity the org list shows; closedCallBack uses
     * it to load the picked orgs and read their names.
     */
    private static final HRBaseServiceHelper adminorghr = new HRBaseServiceHelper("haos_adminorghrf7");


    @Override
    public void registerListener(EventObject e) {
        // Registers this plugin as the before-F7 listener of both "org" and "msgnotifier", so
        // beforeF7Select receives their selection events.
        super.registerListener(e);
        // 增加BeforeF7SelectListener监听
        BasedataEdit org = this.getView().getControl("org");
        org.addBeforeF7SelectListener(this);

        BasedataEdit msgnotifier = this.getView().getControl("msgnotifier");
        msgnotifier.addBeforeF7SelectListener(this);
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Defaults only run when the form is opened in ADDNEW status; edit and view openings keep
        // the stored values.
        super.afterCreateNewData(e);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();
        // -新增
        if (OperationStatus.ADDNEW.equals(status)) {
            // 组织仅在首次新增时默认赋值
            if (HRObjectUtils.isEmpty(this.getPageCache().get("org"))) {
                // 登陆人员所属当前职务所属组织的人力组织
                DynamicObject currentUserFirstHrBu = ManageOrgExternalService.getCurrentUserFirstHrBu();
                // A null HR unit clears org explicitly rather than leaving a previous value.
                if (currentUserFirstHrBu == null) {
                    this.getModel().setValue("org", null);
                } else {
                    this.getModel().setValue("org", currentUserFirstHrBu.get("id"));
                }
                // Stores a marker under "org" in the page cache, so later runs of this method in
                // the same page skip the org default; disunit is still evaluated on every run.
                this.getPageCache().put("org", "org");
            }
            DynamicObject companyInfo = this.getCompanyByCurrentUserId();
            // 当前用户信息不为空给填报单位赋值

            if (null != companyInfo && companyInfo.containsProperty("company") && companyInfo.getDynamicObject("company") != null) {
                String appId = this.getView().getFormShowParameter().getCheckRightAppId();
                // Permission query arguments in order: current user id, checking app id, form id,
                // a fixed constant shared with openAdmainOrgF7, the property "disunit", and an
                // empty extra-parameter map.
                Object[] params = new Object[]{RequestContext.get().getCurrUserId(), appId, getView().getFormShowParameter().getFormId(), "47150e89000000ac", "disunit", new HashMap<String, Object>()};
                AuthorizedOrgResult authorizedAdminOrgs = AuthorityExternalService.getUserAdminOrgsF7(params);
                List<Long> userAdminOrgIdList = authorizedAdminOrgs.getHasPermOrgs();
                long companyId = companyInfo.getDynamicObject("company").getLong("id");
                // Example: with company id 100, disunit becomes 100 only if 100 is in the
                // permitted org list or the user has all-org permission; otherwise disunit stays
                // unset.
                if (userAdminOrgIdList.contains(companyId) || authorizedAdminOrgs.isHasAllOrgPerm()) {
                    this.getModel().setValue("disunit", companyId);
                }
            }
        }
    }


    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String propertyName = beforeF7SelectEvent.getProperty().getName();
        if ("msgnotifier".equals(propertyName)) {
        }
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // After "add", opens the org picker and then resets the status. After "setmsgnotifyroles",
        // opens the role picker. Both results come back through closedCallBack with the matching
        // action id.
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if ("add".equals(operateKey)) {
            Stopwatch stopwatch = Stopwatch.createStarted();
            openAdmainOrgF7();
            long elapsed = stopwatch.elapsed(TimeUnit.MILLISECONDS);
            LOG.info("DisUnitPlanEdit.openAdmainOrgF7 load milliseconds = {}", elapsed);
            // 设置viewmodel的保存属性
            setViewEditAfterOperation();
        } else if ("setmsgnotifyroles".equals(operateKey)) {
            ListShowParameter permRoleF7 = getPermRoleF7(this);
            this.getView().showForm(permRoleF7);
        }
    }

    /**
     * Reads the audit setting configured for this form's entity. When audit is off, it sets status
     * to "A" and marks the model unchanged, so that status change alone does not count as a user
     * edit.
     */
    private void setViewEditAfterOperation() {
        String formId = this.getModel().getDataEntityType().getName();
        boolean audit = HRBaseDataConfigUtil.getAudit(formId);
        // false 不走流程-设置保存状态
        if (!audit) {
            this.getModel().setValue("status", "A");
            this.getModel().setDataChanged(false);
        }
    }


    private void openAdmainOrgF7() {

        // 允许多选
        ListShowParameter showListForm = ShowFormHelper.createShowListForm("haos_adminorghrf7", true);

        showListForm.setShowApproved(false);
        showListForm.setShowUsed(true);
        String title = ResManager.loadKDString("填报单位", "DisUnitPlanPlugin_0", "sihc-soehrr-formplugin", new Object[0]);
        showListForm.setCaption(title);
        // 传递参数
        showListForm.setCustomParam("hrShowFormPropKey", "exeunit");

        // The action id "add" routes the picked rows to the first branch of closedCallBack.
        showListForm.setCloseCallBack(new CloseCallBack(this, "add"));

        // Collects the org ids already present in the entry, so the picker can hide them and the
        // same org is not added twice.
        DynamicObjectCollection orgEntity = this.getModel().getEntryEntity("entryentity");
        List<Long> orgEntityIds = new ArrayList<>(orgEntity.size());
        orgEntity.forEach(entity -> orgEntityIds.add(entity.getLong("exeunit.id")));

        //获取被单据多维数据权限控制的人力组织
        Stopwatch stopwatch = Stopwatch.createStarted();
        // Asks the HR data-permission service which org ids the user may use for the "fillunits"
        // dimension of this form. The call is timed because it runs on every "add".
        DimValueResult result = (DimValueResult) HRMServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSBizDataPermissionService", "getEntityDimValue", new Object[]{RequestContext.get().getCurrUserId(), getView().getFormShowParameter().getCheckRightAppId(), getView().getFormShowParameter().getFormId(), "47150e89000000ac", "fillunits"});
        long elapsed = stopwatch.elapsed(TimeUnit.MILLISECONDS);
        LOG.info("IHRCSBizDataPermissionService load milliseconds = {}", elapsed);
        // 判断是否有全局权限
        if (!result.isAll()) {//无全局权限,
            Set<String> hasPermOrgs = result.getDimValueIds();
            List<Long> ids = hasPermOrgs.stream().map(Long::parseLong).collect(Collectors.toList());
            QFilter Qfilter = new QFilter("id", "in", ids).and("iscurrentversion", "=", "1");
            showListForm.getListFilterParameter().getQFilters().add(Qfilter);
        } else {
            showListForm.getListFilterParameter().getQFilters().add(new QFilter("iscurrentversion", "=", "1"));
        }
        // Enabled-only and the later not-in filter apply in both permission cases.
        showListForm.getListFilterParameter().getQFilters().add(new QFilter("enable", "=", "1"));
        // An empty exclusion list is skipped rather than sent as an empty "not in" filter.
        if (!orgEntityIds.isEmpty()) {
            QFilter qFilter = new QFilter("id", "not in", orgEntityIds);
            showListForm.getListFilterParameter().getQFilters().add(qFilter);
        }
        showListForm.getListFilterParameter().setOrderBy("index asc");
        this.getView().showForm(showListForm);

    }


    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Returns early when the picker was closed without a selection, so no rows are created.
        if ("add".equals(closedCallBackEvent.getActionId())) {
            Object returnData = closedCallBackEvent.getReturnData();
            if (HRObjectUtils.isEmpty(returnData)) {
                return;
            }
            TableValueSetter orgTVS = new TableValueSetter();
            ListSelectedRowCollection returnDataCollection = (ListSelectedRowCollection) returnData;
            //1000限制
            this.checkFillUnitsSize(returnDataCollection);
            DynamicObject[] dynamicObjects = adminorghr.loadDynamicObjectArray(returnDataCollection.getPrimaryKeyValues());

            // Maps each loaded org id to its name. An org missing from the load would give a null
            // orgalias on its row.
            Map<Long, String> orgNameMap = Arrays.stream(dynamicObjects).collect(Collectors.toMap((dynamicObject) -> dynamicObject.getLong("id"), (dynamicObject) -> dynamicObject.getString("name")));
            // Adds an exeunit/orgalias pair for each selected org; batchCreateNewEntryRow then
            // creates one entry row per pair in a single call.
            returnDataCollection.forEach(entry -> {
                orgTVS.addField("exeunit", entry);
                orgTVS.addField("orgalias", orgNameMap.get(entry.getPrimaryKeyValue()));
            });

            AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
            model.batchCreateNewEntryRow("entryentity", orgTVS);
        } else if ("setmsgnotifyroles".equals(closedCallBackEvent.getActionId())) {
            // 获取选中的角色
            ListSelectedRowCollection returnDataCollection = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            if (HRCollUtil.isEmpty(returnDataCollection)) {
                return;
            }
            // The role list is single-select, so only the first returned row is used.
            ListSelectedRow selectedRow = returnDataCollection.get(0);
            // 将选中角色设置到所有选中行
            EntryGrid entryGrid = (EntryGrid) this.getControl("entryentity");
            // Applies the role to every selected grid row; when no row is selected the loop does
            // nothing.
            int[] selectRows = entryGrid.getSelectRows();
            for (int index = 0; index < selectRows.length; index++) {
                this.getModel().setValue("msgnotifyrole", selectedRow.getPrimaryKeyValue(), selectRows[index]);
            }
            // Refreshes the grid so the new role values are shown.
            this.getView().updateView("entryentity");
        }
    }

    private void checkFillUnitsSize(ListSelectedRowCollection returnData) {
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        // Counts existing entry rows plus newly picked rows against the 1000 cap.
        int total = returnData.size() + entryEntity.size();
        //填报单位超出1000
        if (total > 1000) {
            ListSelectedRowCollection needRemoveList = new ListSelectedRowCollection();
            int needRemoveTotal = total - 1000;
            // Drops the excess from the end of the selection, so earlier picks are kept. Example:
            // 950 existing plus 80 picked gives 1030, so needRemoveTotal is 30, indices 50 to 79
            // are removed, and 50 rows are added.
            for (int i = returnData.size() - needRemoveTotal; i < returnData.size(); i++) {
                needRemoveList.add(returnData.get(i));
            }
            returnData.removeAll(needRemoveList);
            // Tells the user that part of the selection was discarded.
            this.getView().showTipNotification(ResManager.loadKDString("最多可选择1000条数据。", "DisUnitPlanPlugin_1", "sihc-soebs-formplugin", new Object[0]));
        }
    }


    /**
     * 根据用户id获取公司信息
     */
    private DynamicObject getCompanyByCurrentUserId() {
        long currUserId = RequestContext.get().getCurrUserId();
        IEmployeeWrapperService employeeWrapperService = IEmployeeWrapperService.getInstance();
        DynamicObject employeeInfo = employeeWrapperService.queryEmployeeByUser(currUserId);
        if (HRObjectUtils.isEmpty(employeeInfo)) {
            return null;
        }
        DynamicObject[] empposorgrel = SihcEmpPosOrgRelService.getInstance().queryMainPosByPersons(Collections.singletonList(employeeInfo.getLong("id")));
        if (HRArrayUtils.isEmpty(empposorgrel)) {
            return null;
        }
        return empposorgrel[0];
    }

    /**
     * 获取权限角色F7
     */
    public ListShowParameter getPermRoleF7(IFormPlugin plugin) {
        ListShowParameter showListForm = ShowFormHelper.createShowListForm("perm_role", false);
        showListForm.setShowApproved(false);
        showListForm.setShowUsed(true);
        showListForm.getListFilterParameter().setOrderBy("number asc");
        showListForm.setCloseCallBack(new CloseCallBack(plugin, "setmsgnotifyroles"));
        return showListForm;
    }

}
