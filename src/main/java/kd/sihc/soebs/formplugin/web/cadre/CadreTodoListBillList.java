package kd.sihc.soebs.formplugin.web.cadre;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.sihc.soebs.business.application.cert.ISIHCCertApplicationService;
import kd.sihc.soebs.business.application.impl.cert.SIHCCertApplicationServiceImpl;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.business.util.CertPromptUtil;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;
import kd.sihc.soebs.common.enums.cert.HRCertPromptInfoTypeEnum;
import kd.sihc.soebs.common.util.NumberNameConvertUtils;
import kd.sihc.soebs.formplugin.web.common.ListSelectCountCheck;

/**
 * 干部待办事项单据头列表插件
 *
 */
public final class CadreTodoListBillList extends HRCoreBaseBillList implements ListSelectCountCheck {
    /**
     * Declared but not used by any method shown here.
     */
    private static final Log LOGGER = LogFactory.getLog(CadreTodoListBillList.class);
    
    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        // The parent handler runs first, so the custom params added below are applied on top of
        // whatever the base list plugin already set.
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        // Both the name and id variants of a field are matched, because the filter container can
        // raise the F7 event under either key.
        if ("manageorg.name".equals(fieldName) || "manageorg.id".equals(fieldName)
                || "targetmanageorg.name".equals(fieldName) || "targetmanageorg.id".equals(fieldName)) {
            Map<String, Object> customParams = args.getCustomParams();
            // The picker gets struct_project_is_to_all_areas and a JSON list holding one structure
            // project id. The manage org branch and the admin org branch differ only in that id.
            customParams.put("struct_project_is_to_all_areas", "true");
            List<Long> ids = Collections.singletonList(1040L);
            // The id list is serialized to a JSON string because custom params are passed to the
            // picker as plain values.
            customParams.put("struct_project_ids", SerializationUtils.toJsonString(ids));
        }
        // A field name can match at most one of the two branches, so the params are never written
        // twice.
        if ("adminorg.name".equals(fieldName) || "adminorg.id".equals(fieldName)) {
            Map<String, Object> customParams = args.getCustomParams();
            customParams.put("struct_project_is_to_all_areas", "true");
            List<Long> ids = Collections.singletonList(1010L);
            customParams.put("struct_project_ids", SerializationUtils.toJsonString(ids));
        }
    }

    @Override
    public void packageData(final PackageDataEvent e) {
        super.packageData(e);
        // packageData is raised per cell, and the column descriptor tells which column the value
        // belongs to.
        final AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        final String fieldKey = columnDesc.getFieldKey();
        if (HRStringUtils.equals("targetmanageorg.name", fieldKey)) {
            // 仅操作状态为“2”时显示目标管理部门
            final String operateStatus = e.getRowData().getString("operatestatus");
            // A null status also counts as not "2", so rows without a status show an empty target
            // org.
            if (!HRStringUtils.equals(operateStatus, "2")) {
                // 字段置空
                e.setFormatValue(null);
            }
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        // Only the first common filter column named operatestatus gets the default. If the column
        // is not configured, nothing happens.
        args.getCommonFilterColumns().stream().filter(filterColumn -> HRStringUtils.equals(filterColumn.getFieldName(), "operatestatus")).findFirst().ifPresent(filterColumn -> filterColumn.setDefaultValue("1"));
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // This filter is added on top of any user filter, so rows with status "4" can never be
        // listed, even when the user picks that status.
        e.addCustomQFilter(new QFilter("operatestatus", "!=", "4"));
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The operation key decides every branch below. Keys other than the ones listed only pass
        // through the record load and grouping.
        AbstractOperate operate = (AbstractOperate) args.getSource();
        // For the four selection-based keys, when listSelectCountCheck returns true the method
        // returns here, before any records are loaded and without setting cancel itself.
        if ((HRStringUtils.equals(operate.getOperateKey(),"createfile")||
                HRStringUtils.equals(operate.getOperateKey(),"transmitfile")||
                HRStringUtils.equals(operate.getOperateKey(),"pre_ignore")||
                HRStringUtils.equals(operate.getOperateKey(),"pre_cadrequit"))&&
                listSelectCountCheck(getView(), args, getSelectedRows())) {
            return;
        }
        DynamicObject[] dynamicObjects = HRBaseServiceHelper.create("soebs_cadretodolist").loadDynamicObjectArray(getSelectedRows().getPrimaryKeyValues());
        // 按待办类型进行分组
        final Map<String, List<DynamicObject>> map = Arrays.stream(dynamicObjects)
                .collect(Collectors.groupingBy(dy -> dy.getString("todotype")));
        // 创建干部档案
        if (HRStringUtils.equals(operate.getOperateKey(),"createfile")) {
            // The batch size variable "200" is set on the operation's own option only for
            // createfile.
            operate.getOption().setVariableValue("batchop_batchsize","200");
            // 若待办类型中含有转交干部档案或退出干部档案，不允许创建档案。
            if (map.size() > 0 && (map.containsKey("2") || map.containsKey("3"))) {
                getView().showTipNotification(ResManager.loadKDString("请选择待办类型为“创建干部档案”的数据。",
                        "CadreTodoListBillList_0", "sihc-soebs-formplugin", new Object[0]));
                args.setCancel(true);
            } else {
                // 校验许可数量，结果非正常时进行提示
                CertResDTO<String> certResDTO = CERT_SERVICE.verifyCertCount("358CTM781OMD", "soebs_cadrefile", map.get("1").size());
                // A successful check with a non-NORMAL result only shows a prompt form, and the
                // operation still goes ahead.
                if(certResDTO != null && certResDTO.getSuccess() && !HRCertPromptInfoTypeEnum.NORMAL.getName().equals(certResDTO.getResult())){
                    FormShowParameter showParameter = CertPromptUtil.getCertCountFormShowParameter(certResDTO.getResult());
                    getView().showForm(showParameter);
                }
                // Only a failed check whose result is FORBIDDEN cancels the operation. A failure
                // with any other result lets it continue without a prompt.
                if(certResDTO != null && !certResDTO.getSuccess() && HRCertPromptInfoTypeEnum.FORBIDDEN.getName().equals(certResDTO.getResult())){
                    FormShowParameter showParameter = CertPromptUtil.getCertCountFormShowParameter(certResDTO.getResult());
                    getView().showForm(showParameter);
                    args.setCancel(true);
                }
            }
        }
        if (HRStringUtils.equals(operate.getOperateKey(),"transmitfile")) {
            // 若待办类型中含有创建干部档案或退出干部档案，不允许转交干部档案。
            if (map.size() > 0 && (map.containsKey("1") || map.containsKey("3"))) {
                getView().showTipNotification(ResManager.loadKDString("请选择待办类型为“转交干部档案”的数据。",
                        "CadreTodoListBillList_1", "sihc-soebs-formplugin", new Object[0]));
                args.setCancel(true);
            }
        }
        if (HRStringUtils.equals(operate.getOperateKey(),"pre_cadrequit")) {
            // 若待办类型中含有创建干部档案或转交干部档案，不允许退出干部档案。
            if (map.size() > 0 && (map.containsKey("1") || map.containsKey("2"))) {
                getView().showTipNotification(ResManager.loadKDString("请选择待办类型为“退出干部档案”的数据。",
                        "CadreTodoListBillList_2", "sihc-soebs-formplugin", new Object[0]));
                args.setCancel(true);
            }
        }
    }

    /**
     * Static and shared by every instance of the plugin. closedCallBack fetches its own local
     * instance under the same name inside the transmit branch.
     */
    private static final ISIHCCertApplicationService CERT_SERVICE = (ISIHCCertApplicationService) ServiceFactory.getService(SIHCCertApplicationServiceImpl.class);


    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        final OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // Failed results get their messages rewritten with the current selection's ids before the
        // platform shows them.
        if (operationResult != null && !operationResult.isSuccess()){
            handleOperationResult(operationResult,getSelectedRows().getPrimaryKeyValues());
        }
        final String operateKey = afterDoOperationEventArgs.getOperateKey();
        // createfile refreshes the list whether it succeeded, failed or returned no result,
        // because this check comes before the null-result return.
        if (HRStringUtils.equals(operateKey, "createfile")){
            getView().invokeOperation("refresh");
        }
        if (operationResult == null) {
            return;
        }
        if (HRStringUtils.equals(operateKey, "transmitfile")||HRStringUtils.equals(operateKey, "pre_ignore")||HRStringUtils.equals(operateKey, "pre_cadrequit")) {
            // No dialog is opened when no row succeeded in the pre-operation, so failed rows never
            // reach the follow-up forms.
            if (CollectionUtils.isEmpty(operationResult.getSuccessPkIds())) {
                return;
            }
            // 待办调用成功后，不进行弹框，跳出填写的窗体，用户填写后点确定
            operationResult.setShowMessage(false);
            // 打开转交档案弹窗
            if (HRStringUtils.equals(operateKey, "transmitfile")){
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("soebs_todotransmit");
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                // The action id equals the form id, which is how closedCallBack tells the three
                // dialogs apart.
                CloseCallBack closeCallBack = new CloseCallBack(this, "soebs_todotransmit");
                // filterSelectRow reads the current selection again and keeps only rows with
                // status "1", so the dialog receives a possibly smaller id list than what the
                // operation processed.
                showParameter.setCustomParam("cadreFileId", filterSelectRow());
                showParameter.setCloseCallBack(closeCallBack);
                getView().showForm(showParameter);
            }
            // 打开忽略待办弹窗，填写忽略原因
            if (HRStringUtils.equals(operateKey, "pre_ignore")){
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("soebs_todoignore");
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                showParameter.setCustomParam("cadreFileId", filterSelectRow());
                CloseCallBack closeCallBack = new CloseCallBack(this, "soebs_todoignore");
                showParameter.setCloseCallBack(closeCallBack);
                getView().showForm(showParameter);
            }
            // 根据业务逻辑，处理干部退出档案动作
            if (HRStringUtils.equals(operateKey, "pre_cadrequit")){
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("soebs_cadretodoquit");
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                showParameter.setCustomParam("cadreFileId", filterSelectRow());
                CloseCallBack closeCallBack = new CloseCallBack(this, "soebs_cadretodoquit");
                showParameter.setCloseCallBack(closeCallBack);
                getView().showForm(showParameter);
            }
        }
        // 新增干部待办创建基础档案，选人
        if (HRStringUtils.equals(operateKey, "newcreatefiletodo")) {
            // The list is built from one form and then switched to another through setFormId
            // below, so the later id decides which list is shown.
            final ListShowParameter showListForm = ShowFormHelper.createShowListForm("hrpi_emptreef7querylist", true);
            showListForm.setShowApproved(true);
            showListForm.setFormId("hrpi_employeequerylistf7");
            showListForm.setShowUsed(true);
            showListForm.setCustomParam("nameKey", "name");
            showListForm.setCustomParam("numberKey", "number");
            showListForm.setCustomParam("listmodel", "list");
            // 忽略组织数据规则
            showListForm.setCustomParam("ignorgDataRule", "true");
            showListForm.setCloseCallBack(new CloseCallBack(this, "add"));
            final ListFilterParameter filterParameter = new ListFilterParameter();
            // 只查当前版本且有效的人员
            filterParameter.setQFilters(this.getEmployeeQFilters());
            showListForm.setListFilterParameter(filterParameter);
            // This replaces the "add" callback set above. closedCallBack only handles the
            // "newcreatefiletodo" action id.
            final CloseCallBack closeCallBack = new CloseCallBack(this, "newcreatefiletodo");
            showListForm.setCloseCallBack(closeCallBack);
            getView().showForm(showListForm);
        }

    }

    private List<QFilter> getEmployeeQFilters() {
        final List<QFilter> qFilters = new ArrayList<>(10);
        // 只查当前版本
        final QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
        // 只查数据状态为有效
        final QFilter dataStatusFilter = new QFilter("datastatus", "=", "1");
        // The two conditions are joined with and into a single QFilter, so the returned list holds
        // exactly one element.
        qFilters.add(currentFilter.and(dataStatusFilter));

        return qFilters;
    }
    /**
     * Rewrites messages in place. Only when more than one id is involved, each error or validation
     * message gets the row's number and name in front, so the user can tell which row failed. A
     * single row keeps its plain message. Messages whose pk has no entry, or an empty entry, are
     * left as they are, as are messages without a pk. Each other pk must be numeric text, because it
     * is parsed with Long.parseLong.
     */
    private void handleOperationResult(OperationResult operationResult,Object[] idArr){
        // Records are loaded by the given ids only to build the lookup of prefixes keyed by Long
        // id.
        DynamicObject[] dynamicObjects = HRBaseServiceHelper.create("soebs_cadretodolist").loadDynamicObjectArray(idArr);
        Map<Long, String> numberNameMap = NumberNameConvertUtils.getNumberNameMap(dynamicObjects);
        if (idArr.length > 1) {
            List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
            for (IOperateInfo iOperateInfo : allErrorOrValidateInfo) {
                // Cast to the concrete OperateInfo type because setMessage is not called through
                // the IOperateInfo interface here.
                OperateInfo operateInfo = (OperateInfo) iOperateInfo;
                String message = operateInfo.getMessage();
                String appendMsg = operateInfo.getPkValue() == null ? null : numberNameMap.get(Long.parseLong(String.valueOf(operateInfo.getPkValue())));
                if (HRStringUtils.isNotEmpty(appendMsg)) {
                    // The new message is the looked-up text, a full-width colon and the old
                    // message, so the platform's result dialog shows which row each line belongs
                    // to.
                    operateInfo.setMessage(appendMsg + "：" + message);
                }
            }
        }
    }
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // 转交档案弹窗确认返回
        if (HRStringUtils.equals(actionId, "soebs_todotransmit")) {
            // The transmit dialog returns a map. When the user closes it without confirming, the
            // map is empty and nothing further happens.
            Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
            if (CollectionUtils.isEmpty(returnData)) {
                return;
            }
            // An "error" entry reported by the dialog is shown as is, the list is refreshed, and
            // dotransmit is not run.
            if (returnData.get("error") != null) {
                getView().showErrorNotification(String.valueOf(returnData.get("error")));
                getView().invokeOperation("refresh");
                return;
            }
            OperateOption option = OperateOption.create();
            // The new manage org map travels to the dotransmit operation as JSON in the
            // CadreFileInfo option variable, together with the app id used for permission checks.
            option.setVariableValue("CadreFileInfo", JSON.toJSONString(returnData.get("newManageOrgMap")));
            option.setVariableValue("currbizappid",getView().getFormShowParameter().getCheckRightAppId());
            Map<Long, Long> newManageOrgMap = (Map<Long, Long>) returnData.get("newManageOrgMap");
            Map<Long, Long> newPidEmployeeIdMap = (Map<Long, Long>) returnData.get("newPidEmployeeIdMap");
            // The keys of newManageOrgMap are the pids checked against the license. An empty map
            // skips the license check, and the transfer still runs.
            List<Long> pidList = new ArrayList<>(newManageOrgMap.keySet());
            if(org.apache.commons.collections4.CollectionUtils.isNotEmpty(pidList)){
                String optName = ResManager.loadKDString("转交档案", "AppEdiFormListPlugin_1", "sihc-soebs-formplugin", new Object[0]);
                ISIHCCertApplicationService CERT_SERVICE = (ISIHCCertApplicationService) ServiceFactory.getService(SIHCCertApplicationServiceImpl.class);
                CertResDTO<String> certResDTO = CERT_SERVICE.verifyCertByPid("358CTM781OMD", "soebs_cadrefile", pidList, optName);
                // A failed license check by pid shows the detailed prompt, built with
                // newPidEmployeeIdMap to map pids to employees, and returns before dotransmit. The
                // list is not refreshed in this case.
                if(certResDTO != null && !certResDTO.getSuccess()){
                    FormShowParameter showParameter = CertPromptUtil.getCertVerifyFSParameterWithRes(certResDTO,optName,newPidEmployeeIdMap);
                    getView().showForm(showParameter);
                    return;
                }else if(certResDTO != null && certResDTO.getSuccess() && !HRCertPromptInfoTypeEnum.NORMAL.getName().equals(certResDTO.getResult())){
                    FormShowParameter showParameter = CertPromptUtil.getCertCountFormShowParameter(certResDTO.getResult());
                    getView().showForm(showParameter);
                }
            }
            // 返回控件值之后，调用操作
            OperationResult operationResult = OperationServiceHelper.executeOperate("dotransmit", "soebs_cadretodolist", (Object[]) returnData.get("id"), option);
            if (Objects.isNull(operationResult)) {
                return;
            }
            handleOperationResult(operationResult,(Object[]) returnData.get("id"));
            if (operationResult.isSuccess()) {
                getView().showSuccessNotification(ResManager.loadKDString("转交成功。",
                        "CadreFileListPlugin_3", "sihc-soebs-formplugin", new Object[0]));
                // 转交成功后，校验许可数量并预警
                CertResDTO<String> certResDTO = CERT_SERVICE.verifyCertCount("358CTM781OMD", "soebs_cadrefile");
                if (certResDTO != null && certResDTO.getSuccess()) {
                    String result = certResDTO.getResult();
                    if (HRStringUtils.equals(result, "WARNING") || HRStringUtils.equals(result, "EXCEED")) {
                        FormShowParameter showParameter = CertPromptUtil.getCertCountFormShowParameter(certResDTO.getResult());
                        getView().showForm(showParameter);
                    }
                }
            } else {
                getView().showOperationResult(operationResult, ResManager.loadKDString("转交档案",
                        "CadreFileListPlugin_2", "sihc-soebs-formplugin", new Object[0]));
            }
            // Reached after a success or a failure. It is skipped only by the returns above, such
            // as a null operation result.
            getView().invokeOperation("refresh");
        }
        if (HRStringUtils.equals(actionId, "soebs_todoignore")) {
            OperateOption option = OperateOption.create();
            Map returnData = (Map)closedCallBackEvent.getReturnData();
            if (CollectionUtils.isEmpty(returnData)) {
                return;
            }
            // The ignore dialog returns its ids as a fastjson JSONArray, converted with toArray
            // both for loading and for message prefixing.
            JSONArray id = (JSONArray)returnData.get("id");
            // The ignore reason reaches the operation twice: as JSON in the ignoreinfo option
            // variable and as the ignorereason field on each loaded record.
            option.setVariableValue("ignoreinfo",JSON.toJSONString(returnData.get("ignorereason")));
            option.setVariableValue("currbizappid",getView().getFormShowParameter().getCheckRightAppId());
            // 返回控件值之后，调用操作
            DynamicObject[] dynamicObjects = HRBaseServiceHelper.create("soebs_cadretodolist").loadDynamicObjectArray(id.toArray());
            for (final DynamicObject dynamicObject : dynamicObjects) {
                dynamicObject.set("ignorereason", returnData.get("ignorereason"));
            }
            // Unlike dotransmit, ignore is executed on the loaded records rather than on bare ids,
            // so the ignorereason values set above are part of the data being operated on.
            OperationResult operationResult = OperationServiceHelper.executeOperate("ignore", "soebs_cadretodolist", dynamicObjects, option);
            if (Objects.isNull(operationResult)){return;}else {
                handleOperationResult(operationResult,id.toArray());
                if (operationResult.isSuccess()) {
                    getView().showSuccessNotification(ResManager.loadKDString("“一键忽略”成功。",
                            "CadreFileListPlugin_6", "sihc-soebs-formplugin", new Object[0]));
                }else {
                    getView().showOperationResult(operationResult,ResManager.loadKDString("一键忽略",
                            "CadreFileListPlugin_7", "sihc-soebs-formplugin",new Object[0]));
                }
            }
            getView().invokeOperation("refresh");
        }

        // 干部待办选人回调
        if (HRStringUtils.equals(closedCallBackEvent.getActionId(), "newcreatefiletodo")) {
            // 已有在任干部档案、没有干部身份的不可新增
            final ListSelectedRowCollection returnData = (ListSelectedRowCollection)closedCallBackEvent.getReturnData();
            if (CollectionUtils.isEmpty(returnData)) {
                return;
            }

            // Selected primary keys are parsed from their string form to Long. A non-numeric key
            // would throw NumberFormatException.
            final List<Long> employeeIdList = returnData.stream().map(ListSelectedRow::getPrimaryKeyValue).map(obj -> Long.parseLong(String.valueOf(obj))).collect(Collectors.toList());
            final List<Long> cadreEmployeeIds = getCadreEmployeeIds();
            final List<Long> cadreFileEmployeeIds = getCadreFileEmployeeIds();
            final List<Long> rightEmployeeIdList = new ArrayList<>(employeeIdList.size());
            final List<Long> wrongEmployeeIdList = new ArrayList<>(employeeIdList.size());
            for (final Long employeeId : employeeIdList) {
                // A person qualifies only when listed as a cadre and not already holding an active
                // cadre file. For example, with A a cadre without a file, B a cadre with a file
                // and C not a cadre, the right list is [A] and the wrong list is [B, C].
                if (cadreEmployeeIds != null && cadreEmployeeIds.contains(employeeId)) {
                    if (cadreFileEmployeeIds != null && cadreFileEmployeeIds.contains(employeeId)) {
                        wrongEmployeeIdList.add(employeeId);
                    } else {
                        rightEmployeeIdList.add(employeeId);
                    }
                } else {
                    wrongEmployeeIdList.add(employeeId);
                }
            }
            // Triggered only when all picked people fail. The tip stays for 5000 ms and no dialog
            // opens, because the right list is then empty.
            if (wrongEmployeeIdList.size() == employeeIdList.size()) {
                getView().showTipNotification(ResManager.loadKDString("不可新增“已有在任干部档案、没有干部身份”的人员。",
                        "CadreTodoListBillList_3", "sihc-soebs-formplugin", new Object[0]),
                        5000);
            }
            // For a mixed selection the count of right people is shown. In the example above, the
            // message reports 1 person and the dialog opens with [A] only.
            if (!CollectionUtils.isEmpty(wrongEmployeeIdList) && !CollectionUtils.isEmpty(rightEmployeeIdList)) {
                getView().showSuccessNotification(String.format(ResManager.loadKDString("已选数据中仅%s人符合条件，可继续操作。",
                        "CadreTodoListBillList_4", "sihc-soebs-formplugin", new Object[0]),
                        rightEmployeeIdList.size()), 5000);
            }
            if (!CollectionUtils.isEmpty(rightEmployeeIdList)) {
                // 打开新增建档待办弹窗
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("soebs_newcreatefiletodo");
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                // Only the qualifying employee ids are handed to the create dialog, which owns the
                // actual creation.
                showParameter.setCustomParam("employeeIdList", rightEmployeeIdList);
                CloseCallBack closeCallBack = new CloseCallBack(this, "soebs_newcreatefiletodo");
                showParameter.setCloseCallBack(closeCallBack);
                getView().showForm(showParameter);
            }

        }
        // 新增建档待办弹窗关闭后回调
        if (HRStringUtils.equals(closedCallBackEvent.getActionId(), "soebs_newcreatefiletodo")) {
            // The create dialog returns an OperationResult. A null return, for example when the
            // dialog is closed without saving, skips both the message and the refresh.
            OperationResult operationResult = (OperationResult)closedCallBackEvent.getReturnData();
            if (operationResult != null) {
                if (operationResult.isSuccess()) {
                    getView().showSuccessNotification(ResManager.loadKDString("新增成功。",
                            "CadreTodoListBillList_6", "sihc-soebs-formplugin", new Object[0]));
                }else {
                    getView().showOperationResult(operationResult,ResManager.loadKDString("新增建档待办",
                            "CadreTodoListBillList_5", "sihc-soebs-formplugin",new Object[0]));
                }
                getView().invokeOperation("refresh");
            }
        }
    }
    /**
     * 获取选中行返回单据id
     *
     * @return 操作状态为“1”的选中单据id
     */
    private Object[] filterSelectRow(){
        // The selection is filtered again on the server, so rows whose status is no longer "1" are
        // dropped. Only the id field of the queried rows is used, and the result is an Object
        // array of Long values.
        return Arrays.stream(HRBaseServiceHelper.create("soebs_cadretodolist").query("id,pid,targetmanageorg", new QFilter[] {
                new QFilter("id","in",Arrays.asList(getSelectedRows().getPrimaryKeyValues())),
                new QFilter("operatestatus","=","1")
        })).map(dy -> dy.getLong("id")).toArray();
    }

    /**
     * Static helper bound to the person cadre entity, shared by the static getCadreEmployeeIds.
     */
    private final static HRBaseServiceHelper HRPI_EMPCADRE_SERVICE_HELPER = new HRBaseServiceHelper("hrpi_empcadre");
    /**
     * 获取所有干部
     */
    public static List<Long> getCadreEmployeeIds(){
        // 查询所有干部人员id
        final DynamicObject[] empcadres = HRPI_EMPCADRE_SERVICE_HELPER.load("employee", null);
        // The load passes a null filter, so every cadre row is read. Empty employee references,
        // which read as id 0, are skipped. The same employee can appear more than once.
        if (empcadres != null) {
            return Arrays.stream(empcadres).filter(Objects::nonNull).filter(employee -> employee.getLong("employee.id") != 0L).map(employee -> employee.getLong("employee.id")).collect(Collectors.toList());
        }
        return null;
    }

    /**
     * 获取生效的干部档案人员id
     */
    public static List<Long> getCadreFileEmployeeIds(){
        // Only the current version of cadre files with business status "1" and data status "1"
        // count as active.
        final QFilter businessFilter = new QFilter("businessstatus", "=", "1");
        final QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
        final QFilter dataStatusFilter = new QFilter("datastatus", "in", new String[]{"1"});
        // 当前版本、业务状态为“1”且数据有效的干部档案
        final QFilter[] filters = {currentFilter, businessFilter, dataStatusFilter};
        DynamicObject[] cadreFileDOArr = HRBaseServiceHelper.create("soebs_cadrefile").load("employeequjo,employee", filters);
        final List<Long> employeeIdList = Arrays.stream(cadreFileDOArr)
                .flatMap(employee -> {
                    // 返回档案人员，有任免记录时同时返回任免记录人员
                    final List<Long> ids = new ArrayList<>();
                    // The employee id is added without a zero check, unlike the employeequjo id
                    // below.
                    ids.add(employee.getLong("employee.id"));
                    // The employeequjo id is added only when that reference is set and its id is
                    // not 0, so one file can add one or two ids.
                    Optional.ofNullable(employee.getDynamicObject("employeequjo")).map(empQujo -> empQujo.getLong("id")).filter(id -> id != 0L).ifPresent(ids::add);
                    return ids.stream();
                })
                .filter(Objects::nonNull).collect(Collectors.toList());
        // The list can hold duplicates. Callers use contains only, so duplicates do not change the
        // result.
        return employeeIdList;
    }
}
