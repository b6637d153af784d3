/*
 * Manages the message whitelist list: display, sorting and adding employees. Adding starts at the
 * tbladd toolbar click, which checks permission and opens an employee lookup that excludes people
 * already on the whitelist. When the lookup closes, closedCallBack checks permission again and
 * calls addEmpPerOperate. That method splits the chosen ids into new and already-listed ones,
 * saves new records through saveFilPersonInfo and setFilPerInfoDynObj, shows the result, logs it
 * and refreshes the list. During rendering, beforePackageData fills empExpMap with each row's
 * primary position relation, and packageData reads that map to fill the company, department,
 * position, standard position and job columns.
 */
package kd.sihc.soebs.formplugin.web.msgwhitelist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.sihc.soebs.business.domain.msgwhitelist.MsgWhiteListDomainService;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmpposorgrelWrapperService;
import kd.sihc.soebs.business.message.apiconsumer.helper.CadreInfoConsumerHelper;
import kd.sihc.soebs.business.queryservice.WhiteListQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * 消息白名单-列表插件
 *
 */
public final class MessageWhiteListPlugin extends AbstractListPlugin {

    /**
     * Bound to the soebs_msgwhitelist entity; used both to create empty whitelist records and to
     * save them in one batch.
     */
    private static final HRBaseServiceHelper msgWhiteListServiceHelper = new HRBaseServiceHelper("soebs_msgwhitelist");
    private static final MsgWhiteListDomainService MSGWHITELISTDOMAINSERVICE = ServiceFactory.getService(MsgWhiteListDomainService.class);
    private static final WhiteListQueryService WHITE_LIST_QUERY_SERVICE = ServiceFactory.getService(WhiteListQueryService.class);
    /**
     * 添加人员的回调监听字符串标识
     */
    private static final String EMPLOYEE_CALL_BACK = "employee_call_back";
    /**
     * Carries data from beforePackageData to packageData for the same page. The key is the
     * whitelist row's primary key and the value is that employee's primary position/org relation
     * record.
     */
    private final Map<Long, DynamicObject> empExpMap = new NullableConcurrentHashMap<>(1_000);
    /**
     * Appended after the sort-number keys, so rows with equal sort numbers are shown newest first.
     */
    private static final String ORDER_FILTER = ", createtime desc";

    /**
     * 注册新增按钮的点击监听
     */
    @Override
    public void registerListener(final EventObject e) {
        super.registerListener(e);
        // Without this registration, beforeItemClick would not be called for the tbladd toolbar
        // item, and the custom add flow would not replace the default one.
        this.addItemClickListeners("tbladd");
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        // Rows sort by the cadre file's rule sort number, then its user sort number, both
        // ascending, with ties broken by creation time descending.
        event.setOrderBy("cadrefile.rulesortnum asc, cadrefile.usersortnum asc" + ORDER_FILTER);
    }

    /**
     * 获取职务和部门信息
     */
    @Override
    public void beforePackageData(BeforePackageDataEvent event) {
        super.beforePackageData(event);
        // Only the rows of the page being packaged are queried, so the extra lookups stay limited
        // to the visible page.
        List<Object> pkIdList = event.getPageData().stream().map(DataEntityBase::getPkValue).collect(Collectors.toList());
        // 获取员工信息
        DynamicObject[] whiteList = WHITE_LIST_QUERY_SERVICE.getWhiteListInfo("employee", new QFilter("id", "in", pkIdList).toArray());
        List<Long> employeeIds = Arrays.stream(whiteList).map(whiList -> whiList.getLong("employee.id")).collect(Collectors.toList());
        // Maps employee id to whitelist primary key. If two whitelist rows share one employee, the
        // merge keeps the first row's key, so only that row gets position data; for example, rows
        // 10 and 11 both for employee 5 give {5: 10}.
        Map<Long, Object> idEmpIdMap = Arrays.stream(whiteList).collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("employee.id"), DataEntityBase::getPkValue, (v1, v2) -> v1));
        // 通过员工获取任职信息
        DynamicObject[] employeeDos = IEmployeeWrapperService.getInstance().queryEmployeesByIds(employeeIds, null);
        List<Long> assignmentIds = Arrays.stream(employeeDos).map(emp -> emp.getLong("assignment.id")).collect(Collectors.toList());
        // 任职信息查询职务经历
        DynamicObject[] empPosOrgRel = IEmpposorgrelWrapperService.getInstance().queryPrimaryEmpPosOrgRelByAssignmentIds(assignmentIds);
        for (DynamicObject empPosOrg : empPosOrgRel) {
            // The lookup turns the relation's employee id back into the whitelist primary key that
            // packageData will use. Relations for employees not found in idEmpIdMap are skipped.
            if (idEmpIdMap.get(empPosOrg.getLong("employee.id")) != null) {
                empExpMap.put((Long) idEmpIdMap.get(empPosOrg.getLong("employee.id")), empPosOrg);
            }
        }
    }

    @Override
    public void packageData(PackageDataEvent pkd) {
        super.packageData(pkd);
        // The event source is the column being packaged, and its field key decides which name from
        // the cached relation is shown.
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) pkd.getSource();
        String fieldKey = columnDesc.getFieldKey();
        if (HRStringUtils.equals("company", fieldKey)) {
            Object pkValue = pkd.getRowData().getPkValue();
            // The cache is keyed by row primary key, matching beforePackageData. When no relation
            // was found, setFormatValue is not called, so the cell keeps whatever value it already
            // had.
            DynamicObject empExpObj = empExpMap.get(pkValue);
            Optional.ofNullable(empExpObj).ifPresent(dynamicObject ->
                    pkd.setFormatValue(empExpObj.getString("company.name"))
            );
        } else if (HRStringUtils.equals("depemp", fieldKey)) {
            Object pkValue = pkd.getRowData().getPkValue();
            DynamicObject empExpObj = empExpMap.get(pkValue);
            Optional.ofNullable(empExpObj).ifPresent(dynamicObject ->
                    pkd.setFormatValue(empExpObj.getString("adminorg.name"))
            );
        } else if (HRStringUtils.equals("position", fieldKey)) {
            Object pkValue = pkd.getRowData().getPkValue();
            DynamicObject empExpObj = empExpMap.get(pkValue);
            Optional.ofNullable(empExpObj).ifPresent(dynamicObject ->
                    pkd.setFormatValue(empExpObj.getString("position.name"))
            );
        } else if (HRStringUtils.equals("stdposition", fieldKey)) {
            Object pkValue = pkd.getRowData().getPkValue();
            DynamicObject empExpObj = empExpMap.get(pkValue);
            Optional.ofNullable(empExpObj).ifPresent(dynamicObject ->
                    pkd.setFormatValue(empExpObj.getString("stdposition.name"))
            );
        }
        else if (HRStringUtils.equals("job", fieldKey)) {
            Object pkValue = pkd.getRowData().getPkValue();
            DynamicObject empExpObj = empExpMap.get(pkValue);
            Optional.ofNullable(empExpObj).ifPresent(dynamicObject ->
                    pkd.setFormatValue(empExpObj.getString("job.name"))
            );
        }
    }

    @Override
    public void beforeItemClick(final BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String itemKey = evt.getItemKey();
        if ("tbladd".equals(itemKey)) {
            // The check uses the whitelist form id and a fixed permission item for the current
            // user; see checkPermission for the app id it uses.
            boolean hasPerm = this.checkPermission("soebs_msgwhitelist", "47156aff000000ac");
            if (!hasPerm) {
                String noAuthority = ResManager.loadKDString("无“消息白名单”的“新增”权限，请联系管理员。",
                        "MessageWhiteListPlugin_0", "sihc-soebs-formplugin");
                this.getView().showErrorNotification(noAuthority);
                MultiLangEnumBridge failMsg = new MultiLangEnumBridge("无“消息白名单”的“新增”权限，请联系管理员。",
                        "MessageWhiteListPlugin_0", "sihc-soebs-formplugin");
                // A denial is both shown to the user and written as a log entry through the domain
                // service.
                MSGWHITELISTDOMAINSERVICE.addLogInfo("soebs_msgwhitelist", failMsg);
            } else {
                ListShowParameter employeeShowParam = this.getEmployeeF7ShowParam(new CloseCallBack(this, EMPLOYEE_CALL_BACK));
                this.getView().showForm(employeeShowParam);
            }
            // 取消原有的点击事件
            evt.setCancel(true);
        }
    }

    @Override
    public void closedCallBack(final ClosedCallBackEvent closedCallBackEvent) {
        String key = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        // Only the employee lookup's callback is handled here; a null return data is ignored, and
        // no save happens.
        if (EMPLOYEE_CALL_BACK.equals(key) && returnData != null) {
            ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) returnData;
            // Each selected row's primary key is cast to Long and used as an employee id, so the
            // lookup rows are expected to be employee records.
            List<Long> employeeIds = selectedRows.stream().map(selectRow -> (Long) selectRow.getPrimaryKeyValue()).collect(Collectors.toList());
            // The permission is checked again here, separately from the check made when the lookup
            // opened, and a denial returns before anything is saved.
            boolean hasPerm = this.checkPermission("soebs_msgwhitelist", "47156aff000000ac");
            if (!hasPerm) {
                String noAuthority = ResManager.loadKDString("无“消息白名单”的“新增”权限，请联系管理员。",
                        "MessageWhiteListPlugin_0", "sihc-soebs-formplugin");
                this.getView().showErrorNotification(noAuthority);
                MultiLangEnumBridge failMsg = new MultiLangEnumBridge("无“消息白名单”的“新增”权限，请联系管理员。",
                        "MessageWhiteListPlugin_0", "sihc-soebs-formplugin");
                MSGWHITELISTDOMAINSERVICE.addLogInfo("soebs_msgwhitelist", failMsg);
                return;
            }
            this.addEmpPerOperate(this.getView(), employeeIds);
            // Refreshing reloads the list, so newly added rows appear and beforePackageData runs
            // again for them.
            this.getView().invokeOperation("refresh");
        }
    }

    /**
     * 保存消息白名单信息.
     *
     * @param employeeIds 人员信息主键
     */
    public void saveFilPersonInfo(final List<Long> employeeIds) {
        // 查询员工的在职信息个人主信息
        DynamicObject[] employeeDos =
            IEmployeeWrapperService.getInstance().queryEmployeesByIds(employeeIds, null);
        // 返回在职信息id
        List<Long> assignmentIds = Arrays.stream(employeeDos).map(emp -> emp.getLong("assignment.id")).collect(Collectors.toList());
        // 获取人员任职经历
        DynamicObject[] empPosOrgRel =
            IEmpposorgrelWrapperService.getInstance().queryPrimaryEmpPosOrgRelByAssignmentIds(assignmentIds);
        // Relations are keyed by employee id so that setFilPerInfoDynObj can find each employee's
        // relation directly.
        Map<Long, DynamicObject> matchEmpPosOrgRelMap =
            Arrays.stream(empPosOrgRel).collect(Collectors.toMap(empPosOrg -> empPosOrg.getLong("employee.id"), empPosOrg -> empPosOrg));
        List<DynamicObject> filingPerInfo = new ArrayList<>(employeeIds.size());
        DynamicObject[] cadreDos = CadreInfoConsumerHelper.getCadreByEmployeeIdsEffect(employeeIds);
        // Effective cadre records are mapped from employee id to cadre file id. If an employee has
        // several, the first one's id is kept.
        Map<Long, Long> cadreMap = Arrays.stream(cadreDos).collect(
            Collectors.toMap(dy -> dy.getLong("employee.id"), dy -> dy.getLong("id"), (key1, key2) -> key1));
        // One record is built for every requested id, in input order, even when no relation or
        // cadre file is found for it.
        for (Long employeeId : employeeIds) {
            setFilPerInfoDynObj(matchEmpPosOrgRelMap, cadreMap, filingPerInfo, employeeId);
        }
        // All new records are saved in a single call after the loop.
        msgWhiteListServiceHelper.save(filingPerInfo.toArray(new DynamicObject[0]));
    }


    /**
     * 设置消息白名单动态对象
     *
     * @param matchEmpPosOrgRelMap 人员任职信息动态对象
     * @param cadreMap    人员ID与干部档案ID的映射
     * @param filingPers           备案人员List
     * @param employeeId           人员ID
     */
    public void setFilPerInfoDynObj(final Map<Long, DynamicObject> matchEmpPosOrgRelMap,
                                    Map<Long, Long> cadreMap, final List<DynamicObject> filingPers, Long employeeId) {
        // The new record is only appended to filingPers here; saveFilPersonInfo saves the whole
        // list later.
        DynamicObject filingPer = msgWhiteListServiceHelper.generateEmptyDynamicObject();
        filingPer.set("employee", employeeId);
        DynamicObject empPosOrgRel = matchEmpPosOrgRelMap.get(employeeId);
        // The empposorgrel and cadrefile links are left unset when no match exists, so a record
        // can be saved with only the employee and the fixed status fields.
        if (empPosOrgRel != null) {
            filingPer.set("empposorgrel", empPosOrgRel.getLong("id"));
        }
        Long cadreFileId = cadreMap.get(employeeId);
        if (cadreFileId != null) {
            filingPer.set("cadrefile", cadreFileId);
        }
        filingPer.set("status", "C");
        filingPer.set("enable", "1");
        filingPer.set("creator", UserServiceHelper.getCurrentUserId());
        filingPers.add(filingPer);
    }

    /**
     * 判断用户是否有操作权限.
     *
     * @param pageNum  页面id
     * @param permItem 权限项
     * @return 返回值
     */
    public boolean checkPermission(final String pageNum, final String permItem) {
        // Checks the current request user's right on the given form and permission item, within
        // the app id taken from this view's show parameter.
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
            this.getView().getFormShowParameter().getCheckRightAppId(), pageNum, permItem);
    }

    /**
     * 获取人员f7
     */
    public ListShowParameter getEmployeeF7ShowParam(final CloseCallBack closeCallBack) {
        // The list form is created from one form id and then switched to another, while the close
        // callback set below still routes its result to closedCallBack.
        ListShowParameter listShowParameter = ShowFormHelper.createShowListForm("hrpi_emptreef7querylist", true);
        listShowParameter.setFormId("hrpi_employeorgquerlistf7");
        DynamicObject[] filPersonInfo = MSGWHITELISTDOMAINSERVICE.getMsgWhiteListInfo();
        // Employees already on the whitelist are excluded with a not-in filter, so the lookup only
        // offers new people. When the list is empty, no filter is added.
        List<Long> empIdList = Arrays.stream(filPersonInfo).map(dy -> dy.getLong("employee.id")).collect(Collectors.toList());
        if (!empIdList.isEmpty()) {
            listShowParameter.getListFilterParameter().getQFilters().add(new QFilter("id", "not in", empIdList));
        }
        listShowParameter.setCustomParam("nameKey", "name");
        listShowParameter.setCustomParam("numberKey", "empnumber");
        listShowParameter.setCloseCallBack(closeCallBack);
        return listShowParameter;
    }


    /**
     * 新增人员
     *
     * @param view        视图
     * @param employeeIds 入选人员
     */
    @SuppressWarnings("unchecked")
    public void addEmpPerOperate(final IFormView view, final List<Long> employeeIds) {
        // Fetches existing whitelist records for the chosen employees; how many come back decides
        // which of the three branches runs.
        DynamicObject[] empFilPersonInfos = MSGWHITELISTDOMAINSERVICE.getMsgWhiteListInfos(employeeIds);
        // 新增
        if (empFilPersonInfos.length == 0) {
            this.saveFilPersonInfo(employeeIds);
            String successMsg = ResManager.loadKDString("新增成功。", "MessageWhiteListPlugin_1",
                    "sihc-soebs-formplugin");
            view.showSuccessNotification(successMsg);
            MultiLangEnumBridge sucMsg = new MultiLangEnumBridge("新增成功。", "MessageWhiteListPlugin_1", "sihc-soebs-formplugin");
            MSGWHITELISTDOMAINSERVICE.addLogInfo("soebs_msgwhitelist", sucMsg);
        } else if (employeeIds.size() == 1) {
            view.showErrorNotification(ResManager.loadKDString("%s在消息白名单列表中已存在，无法重复添加。", "MessageWhiteListPlugin_2",
                    "sihc-soebs-formplugin", empFilPersonInfos[0].getString("employee.name")));
            MultiLangEnumBridge failMsg = new MultiLangEnumBridge("新增失败。", "MessageWhiteListPlugin_5", "sihc-soebs-formplugin");
            MSGWHITELISTDOMAINSERVICE.addLogInfo("soebs_msgwhitelist", failMsg);
        } else {
            int totalCount = employeeIds.size();
            // For example, 5 chosen with 2 already listed gives successCount 3, so the header
            // reports 5 total, 3 succeeded and 2 failed.
            int successCount = employeeIds.size() - empFilPersonInfos.length;
            String headMess = this.getPartSuccessMsg(employeeIds.size(),
                    ResManager.loadKDString("新增", "MessageWhiteListPlugin_3", "sihc-soebs-formplugin"), successCount);
            List<Long> employeeRepIds = new ArrayList<>(empFilPersonInfos.length);
            List<String> errorMsg = new ArrayList<>(empFilPersonInfos.length);
            for (DynamicObject dynObj : empFilPersonInfos) {
                // Existing records without an employee add no error line, but they still count in
                // empFilPersonInfos.length and so lower successCount.
                if (dynObj.get("employee") != null) {
                    employeeRepIds.add(dynObj.getLong("employee.id"));
                    errorMsg.add(ResManager.loadKDString("%s在消息白名单列表中已存在，无法重复添加。",
                            "MessageWhiteListPlugin_2", "sihc-soebs-formplugin", dynObj.getString("employee.name")));
                }
            }
            // This removes the duplicate ids from the list passed in, so the caller's list is
            // changed and only the remaining ids are saved.
            employeeIds.removeAll(employeeRepIds);
            this.saveFilPersonInfo(employeeIds);
            // The header and one line per duplicate employee appear in a modal result form without
            // a title.
            FormShowParameter formShowParameter = this.generateBosOperationResultFormShowParam(headMess, errorMsg, false);
            view.showForm(formShowParameter);
            MultiLangEnumBridge partSuccessMsg = this.getPartSuccessMsg();
            // The log entry uses the unformatted template with the total count, operation name and
            // success count, not the already formatted header.
            MSGWHITELISTDOMAINSERVICE.addPartSucLogInfo("soebs_msgwhitelist", partSuccessMsg, totalCount,
                    ResManager.loadKDString("新增", "MessageWhiteListPlugin_3", "sihc-soebs-formplugin"), successCount);
        }
    }

    /**
     * 部分成功提示文本.
     *
     * @param totalCount    总条数
     * @param operationName 操作名称
     * @param successCount  成功条数
     * @return 返回信息
     */
    public String getPartSuccessMsg(final Integer totalCount, final String operationName, final Integer successCount) {
        // The failure count is derived as total minus success; for example, totalCount 4 and
        // successCount 1 report 3 failures.
        return String.format(ResManager.loadKDString("共%s条单据，%s成功%s条，失败%s条。", "MessageWhiteListPlugin_4", "sihc-soebs-formplugin"),
                totalCount, operationName, successCount, totalCount - successCount);
    }

    /**
     * 部分成功提示文本.
     *
     * @return 返回信息
     */
    public MultiLangEnumBridge getPartSuccessMsg() {
        // Returns the same resource key as the formatted version but unformatted, so the log
        // service can fill in the counts itself.
        return new MultiLangEnumBridge("共%s条单据，%s成功%s条，失败%s条。", "MessageWhiteListPlugin_4", "sihc-soebs-formplugin");
    }

    /**
     * 生成显示参数.
     *
     * @param titleMsg  标题信息
     * @param errorMsg  错误信息
     * @param showTitle 是否显示标题
     * @return 返回信息
     */
    @SuppressWarnings("unchecked")
    public FormShowParameter generateBosOperationResultFormShowParam(final Object titleMsg, final Object errorMsg, final boolean showTitle) {
        // Builds a modal bos_operationresult form. The header and the error messages are passed as
        // the custom params "title" and "errorMsg".
        FormShowParameter bosOperationResultFormShowParam = new FormShowParameter();
        bosOperationResultFormShowParam.setFormId("bos_operationresult");
        bosOperationResultFormShowParam.setShowTitle(showTitle);
        bosOperationResultFormShowParam.setCustomParam("title", titleMsg);
        bosOperationResultFormShowParam.setCustomParam("errorMsg", errorMsg);
        bosOperationResultFormShowParam.getOpenStyle().setShowType(ShowType.Modal);
        return bosOperationResultFormShowParam;
    }
}
