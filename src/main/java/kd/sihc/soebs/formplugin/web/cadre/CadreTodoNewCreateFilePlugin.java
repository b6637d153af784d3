/*
 * Builds a list of employees who should get a cadre file, then turns each row into a new cadre
 * to-do record. Rows come from two places: the "employeeIdList" passed in when the form opens, and
 * an employee picker that opens after a successful "add". Picked employees are checked against
 * their cadre records and the current cadre files before any row is added. On "ok", each row
 * becomes a soebs_cadretodolist object and the "donewcreatefiletodo" operation runs on them; error
 * messages get a number/name prefix before the result is returned to the parent form. Picks in the
 * manageorg and org fields are limited by the current user's permissions.
 */
package kd.sihc.soebs.formplugin.web.cadre;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.id.ID;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sihc.soebs.business.domain.manageorg.ManageOrgService;
import kd.sihc.soebs.business.infrastructure.client.impl.EmpCadreWrapperServiceImpl;
import kd.sihc.soebs.business.infrastructure.client.impl.EmployeeWrapperServiceImpl;
import kd.sihc.soebs.common.util.NumberNameConvertUtils;

/**
 * 干部添加档案
 *
 */
public final class CadreTodoNewCreateFilePlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {

    /**
     * 干部待办列表
     */
    private static final HRBaseServiceHelper CADRE_TODO_REPOSITORY = new HRBaseServiceHelper("soebs_cadretodolist");

    /**
     * Registers this plugin as the before-pick listener on both base-data fields, so
     * beforeF7Select can add its permission filters and switch both pickers to single select.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit manageorg = this.getControl("manageorg");
        manageorg.addBeforeF7SelectListener(this);
        BasedataEdit org = this.getControl("org");
        org.addBeforeF7SelectListener(this);
    }

    /**
     * Adds one entry row per cadre record found for the employees passed in. The ids become global
     * person ids, and the highest cadre record is fetched per person. If the parameter is missing
     * or empty, the table stays empty.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        JSONArray jsonArray = (JSONArray) showParameter.getCustomParam("employeeIdList");
        if (CollectionUtils.isEmpty(jsonArray)) {
            return;
        }
        List<Long> employeeIds = jsonArray.toJavaList(Long.class);
        EmployeeWrapperServiceImpl empService = new EmployeeWrapperServiceImpl();
        Map<Long, DynamicObject> employeeDOs = empService.queryEmployeeByIds(employeeIds, null);
        // Rows are built from the returned cadre records, not from the input ids, so an employee
        // whose person has no cadre record gets no row.
        List<Long> globalPersonIds = employeeDOs.values().stream().map(empDO -> empDO.getLong("globalperson.id")).collect(Collectors.toList());
        EmpCadreWrapperServiceImpl empCadreService = new EmpCadreWrapperServiceImpl();
        Map<Long, DynamicObject> empcadreDOs = empCadreService.batchQueryHighestCadreWithPersonId(globalPersonIds);
        DynamicObject[] cadreEmpcadreDOArr = empcadreDOs.values().toArray(new DynamicObject[0]);
        TableValueSetter tableValueSetter = new TableValueSetter();
        // Each pass appends one value to both the "employee" and "appremrel" fields, so the i-th
        // record becomes the i-th new row.
        for (DynamicObject dynamicObject : cadreEmpcadreDOArr) {
            tableValueSetter.addField("employee", dynamicObject.getLong("employee.id"))
                    .addField("appremrel", dynamicObject.getLong("appremoverel.id"));
        }
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        model.batchCreateNewEntryRow("entryentity", tableValueSetter);
    }

    /**
     * Handles three operation keys: a successful "add" opens the picker, "deleteentry" only
     * confirms, and "ok" builds and submits the to-do records.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        if (HRStringUtils.equals(operateKey, "add") && operationResult.isSuccess()) {
            // Opens the employee list in multi-select mode. Its result comes back in
            // closedCallBack under the action id "add", where the checks and row creation happen.
            ListShowParameter showListForm = ShowFormHelper.createShowListForm("hrpi_emptreef7querylist", true);
            showListForm.setShowApproved(true);
            showListForm.setFormId("hrpi_employeequerylistf7");
            showListForm.setShowUsed(true);
            showListForm.setCustomParam("nameKey", "name");
            showListForm.setCustomParam("numberKey", "number");
            showListForm.setCustomParam("listmodel", "list");
            showListForm.setCustomParam("ignorgDataRule", "true");
            showListForm.setCloseCallBack(new CloseCallBack(this, "add"));
            ListFilterParameter filterParameter = new ListFilterParameter();
            // Shows only employees passing getEmployeeQFilters, meaning current-version rows with
            // data status "1".
            filterParameter.setQFilters(this.getEmployeeQFilters());
            showListForm.setListFilterParameter(filterParameter);
            this.getView().showForm(showListForm);
        }
        if (HRStringUtils.equals(operateKey, "deleteentry")) {
            this.getView().showSuccessNotification(ResManager.loadKDString("删除成功。", "CadreTodoNewCreateFilePlugin_0", "sihc-soebs-formplugin"));
        }
        // Pressing "ok" with an empty table only shows a tip, and the form stays open for picking.
        if (HRStringUtils.equals(operateKey, "ok")) {
            DynamicObjectCollection dynamicObjects = this.getModel().getEntryEntity("entryentity");
            if (CollectionUtils.isEmpty(dynamicObjects)) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择人员。", "CadreTodoNewCreateFilePlugin_1", "sihc-soebs-formplugin"));
                return;
            }
            List<DynamicObject> cadreTodoListDOs = new ArrayList<>(dynamicObjects.size());
            for (DynamicObject dynamicObject : dynamicObjects) {
                // Each new record copies the row's employee, organisations and appointment
                // relation. The assignment is taken through the relation ("appremrel.assignment"),
                // not from a field of the row.
                DynamicObject cadreTodoListDO = CADRE_TODO_REPOSITORY.generateEmptyDynamicObject();
                cadreTodoListDOs.add(cadreTodoListDO);
                // The id is set before the operation runs, so the primary keys in the operation's
                // error entries can be matched against numberNameMap, which is built from these
                // same objects.
                cadreTodoListDO.set("id", ID.genLongId());
                cadreTodoListDO.set("employee", dynamicObject.getDynamicObject("employee"));
                cadreTodoListDO.set("assignment", dynamicObject.getDynamicObject("appremrel.assignment"));
                cadreTodoListDO.set("appremoverel", dynamicObject.getDynamicObject("appremrel"));
                cadreTodoListDO.set("manageorg", dynamicObject.getDynamicObject("manageorg"));
                cadreTodoListDO.set("org", dynamicObject.getDynamicObject("org"));
            }
            // getOption passes the permission flag and the app id of this form into the operation.
            OperationResult result = OperationServiceHelper.executeOperate("donewcreatefiletodo", CADRE_TODO_REPOSITORY.getEntityName(),
                    cadreTodoListDOs.toArray(new DynamicObject[0]), this.getOption());
            Map<Long, String> numberNameMap = NumberNameConvertUtils.getNumberNameMap(cadreTodoListDOs.toArray(new DynamicObject[0]));
            for (IOperateInfo iOperateInfo : result.getAllErrorOrValidateInfo()) {
                OperateInfo operateInfo = (OperateInfo) iOperateInfo;
                String message = operateInfo.getMessage();
                // An entry with no primary key keeps its message unchanged. Otherwise the key is
                // read as a Long and looked up; for example, a found value V turns "message" into
                // "V：message". A key not in the map also leaves the message unchanged.
                String appendMsg = operateInfo.getPkValue() == null ? null : numberNameMap.get(Long.parseLong(String.valueOf(operateInfo.getPkValue())));
                if (HRStringUtils.isNotEmpty(appendMsg)) {
                    operateInfo.setMessage(appendMsg + "：" + message);
                }
            }
            // The whole result, including the rewritten messages, goes to the parent before this
            // form closes.
            this.getView().returnDataToParent(result);
            this.getView().close();
        }
    }

    /**
     * Builds the options for the "donewcreatefiletodo" call: "ishasright" set to "true", plus the
     * permission-check app id of this form as "currbizappid".
     */
    private OperateOption getOption() {
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("ishasright", "true");
        operateOption.setVariableValue("currbizappid", this.getView().getFormShowParameter().getCheckRightAppId());
        return operateOption;
    }

    /**
     * Handles the picker's result for action "add". It sorts the picked employees into eligible
     * and ineligible ones, shows a message for each mix, and appends rows for the eligible ones
     * only.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if (HRStringUtils.equals(actionId, "add")) {
            ListSelectedRowCollection returnData = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            if (CollectionUtils.isEmpty(returnData)) {
                return;
            }
            // Primary keys are turned to strings and parsed, so any key type whose text is a
            // number is accepted.
            List<Long> employeeIdList = returnData.stream().map(ListSelectedRow::getPrimaryKeyValue).map(obj -> Long.parseLong(String.valueOf(obj))).collect(Collectors.toList());
            EmpCadreWrapperServiceImpl empCadreService = new EmpCadreWrapperServiceImpl();
            DynamicObject[] cadreEmpcadreDOArr = empCadreService.queryEmpCadreByEmployeeIds(employeeIdList);
            // Loads the employee ids of every current, valid cadre file, not only those of the
            // picked employees.
            List<Long> cadreFileEmployeeIds = this.getCadreFileEmployeeIds();
            List<Long> rightEmployeeIdList = new ArrayList<>(employeeIdList.size());
            List<Long> wrongEmployeeIdList = new ArrayList<>(employeeIdList.size());
            // An employee is eligible only with at least one cadre record and no current cadre
            // file. For example, with A (record, no file), B (record and file) and C (no record),
            // only A is eligible, and the message below reads "only 1 person qualifies".
            for (Long employeeId : employeeIdList) {
                Optional<DynamicObject> optional = Arrays.stream(cadreEmpcadreDOArr)
                        .filter(dy -> Objects.equals(employeeId, dy.getLong("employee.id"))).findFirst();
                if (optional.isPresent()) {
                    if (cadreFileEmployeeIds.contains(employeeId)) {
                        wrongEmployeeIdList.add(employeeId);
                    } else {
                        rightEmployeeIdList.add(employeeId);
                    }
                } else {
                    wrongEmployeeIdList.add(employeeId);
                }
            }

            // All picks rejected: a 5000 ms tip explains that people with a current cadre file or
            // no cadre identity cannot be added. returnData was checked non-empty, so this never
            // fires for zero picks.
            if (wrongEmployeeIdList.size() == employeeIdList.size()) {
                this.getView().showTipNotification(ResManager.loadKDString("不可新增“已有在任干部档案、没有干部身份”的人员。", "CadreTodoListBillList_3",
                        "sihc-soebs-formplugin"), 5000);
            }

            // Some accepted and some rejected: the count of accepted people is shown, and their
            // rows are still added.
            if (!CollectionUtils.isEmpty(wrongEmployeeIdList) && !CollectionUtils.isEmpty(rightEmployeeIdList)) {
                this.getView().showSuccessNotification(String.format(
                        ResManager.loadKDString("已选数据中仅%s人符合条件，可继续操作。", "CadreTodoListBillList_4", "sihc-soebs-formplugin"),
                        rightEmployeeIdList.size()), 5000);
            }

            if (!CollectionUtils.isEmpty(rightEmployeeIdList)) {
                // Every cadre record of an eligible employee passes this filter, so an employee
                // with several records gets several rows. Rows already in the table are not
                // checked.
                List<DynamicObject> dynamicObjects = Arrays.stream(cadreEmpcadreDOArr)
                        .filter(dy -> rightEmployeeIdList.contains(dy.getLong("employee.id"))).collect(Collectors.toList());
                TableValueSetter tableValueSetter = new TableValueSetter();
                for (DynamicObject dynamicObject : dynamicObjects) {
                    tableValueSetter.addField("employee", dynamicObject.getLong("employee.id"))
                            .addField("appremrel", dynamicObject.getLong("appremoverel.id"));
                }
                AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
                model.batchCreateNewEntryRow("entryentity", tableValueSetter);
            }
        }
    }

    /**
     * Returns a single filter. and() is expected to attach the data-status condition to
     * currentFilter itself, because its return value is discarded.
     */
    private List<QFilter> getEmployeeQFilters() {
        List<QFilter> qFilters = new ArrayList<>(10);
        QFilter currentFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        QFilter dataStatusFilter = new QFilter("datastatus", QCP.equals, "1");
        currentFilter.and(dataStatusFilter);
        qFilters.add(currentFilter);
        return qFilters;
    }

    /**
     * Limits pickers by field name; any other field is left unchanged. Both branches cast the show
     * parameter to ListShowParameter, so they expect a list picker.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        // The management-org picker is narrowed by two filters at once: the ids from
        // ManageOrgService.getManageOrgByRef, and the data rule for soebs_cadretodolist.manageorg
        // that the HRCS data-permission service returns.
        if (HRStringUtils.equals(name, "manageorg")) {
            FormShowParameter showParameter = beforeF7SelectEvent.getFormShowParameter();
            showParameter.setCustomParam("struct_project_is_to_all_areas", "true");
            ListShowParameter listShowParameter = (ListShowParameter) showParameter;
            listShowParameter.setMultiSelect(false);
            ListFilterParameter listFilterParameter = new ListFilterParameter();
            List<QFilter> qFilterList = new ArrayList<>(10);
            qFilterList.add(new QFilter("id", QCP.in, ManageOrgService.getInstance().getManageOrgByRef()));
            // 根据当前用户获取权限数据
            String checkRightAppId = this.getView().getFormShowParameter().getCheckRightAppId();
            // Parameters for getDataRuleForBdProp, in this order: current user, app id, entity,
            // property, a fixed permission item id and an empty extra map.
            Object[] params = new Object[]{RequestContext.get().getCurrUserId(), checkRightAppId, "soebs_cadretodolist", "manageorg", "47150e89000000ac", Collections.emptyMap()};
            QFilter qFilter = (QFilter) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService", "getDataRuleForBdProp", params);
            qFilterList.add(qFilter);
            listFilterParameter.setQFilters(qFilterList);
            listShowParameter.setListFilterParameter(listFilterParameter);
        }
        // Users with permission on all orgs get no filter. Otherwise the org picker shows only the
        // orgs they hold that permission item for.
        if (HRStringUtils.equals(name, "org")) {
            HasPermOrgResult orgPerm = PermissionServiceHelper.getAllPermOrgs(Long.valueOf(RequestContext.get().getCurrUserId()),
                    this.getView().getFormShowParameter().getCheckRightAppId(),
                    "soebs_cadretodolist", "47150e89000000ac");
            if (!orgPerm.hasAllOrgPerm()) {
                beforeF7SelectEvent.addCustomQFilter(new QFilter("id", QCP.in, orgPerm.getHasPermOrgs()));
            }
            FormShowParameter showParameter = beforeF7SelectEvent.getFormShowParameter();
            ListShowParameter listShowParameter = (ListShowParameter) showParameter;
            listShowParameter.setMultiSelect(false);
        }
    }

    /**
     * 有效的干部档案人员id
     */
    private List<Long> getCadreFileEmployeeIds() {
        // Only files that are the current version, with business status "1" and data status "1",
        // count. Each file adds its employee id, so repeats are possible, and the caller only uses
        // contains().
        QFilter businessFilter = new QFilter("businessstatus", QCP.equals, "1");
        QFilter currentFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        QFilter dataStatusFilter = new QFilter("datastatus", QCP.in, new String[]{"1"});
        QFilter[] filters = new QFilter[]{currentFilter, businessFilter, dataStatusFilter};
        DynamicObject[] cadreFileDOArr = HRBaseServiceHelper.create("soebs_cadrefile").query("employee", filters);
        return Arrays.stream(cadreFileDOArr)
                .map(employee -> employee.getLong("employee.id")).collect(Collectors.toList());
    }
}
