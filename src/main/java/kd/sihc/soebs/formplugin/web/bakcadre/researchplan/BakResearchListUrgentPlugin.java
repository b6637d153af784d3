/*
 * Controls the "urgent" action on the research task list and opens the urgent application form for
 * it. packageData runs per row and shows the "urgent" operation-column item only when the row's
 * taskstatus is "0", "1" or "2". After a successful "urgent" operation, afterDoOperation loads the
 * focused task and its research plan and opens form soebs_researchplanurg modally, passing both as
 * Base64 custom parameters. The close callback carries the action id "urgent", and closedCallBack
 * matches it to refresh the list.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researchplan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.hr.hbp.formplugin.web.HRDynamicListBasePlugin;
import kd.sihc.soebs.business.domain.bakcadre.ResearchPlanDomainService;
import kd.sihc.soebs.business.queryservice.ResearchTaskQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * @Description 研究任务列表紧急申请插件
 **/
public final class BakResearchListUrgentPlugin extends HRDynamicListBasePlugin {

    /**
     * Static, so one task query service is shared by every instance of this plugin; it resolves
     * task ids to task objects.
     */
    private static ResearchTaskQueryService researchTaskQueryService = ServiceFactory.getService(ResearchTaskQueryService.class);

    private ResearchPlanDomainService researchPlanDomainService = ServiceFactory.getService(ResearchPlanDomainService.class);

    @Override
    public void packageData(PackageDataEvent event) {
        super.packageData(event);
        DynamicObject rowData = event.getRowData();
        String dispBillStatus = rowData.getString("taskstatus");
        // Only operation-column cells are changed; for those the formatted value is the list of
        // column items. The status is read as a string, so a null or unlisted status hides the
        // item.
        if (event.getSource() instanceof ListOperationColumnDesc) {
            List<OperationColItem> operationColItems = (List<OperationColItem>) event.getFormatValue();
            operationColItems.stream()
                // 只针对该操作设置个性化
                    .filter(operationColItem -> "urgent".equals(operationColItem.getOperationKey()))
                    // 任务状态为 0/1/2 时才显示紧急申请操作
                    .forEach(operationColItem -> operationColItem.setVisible("1".equals(dispBillStatus)
                            || "0".equals(dispBillStatus) || "2".equals(dispBillStatus)));
        }
    }

    /**
     * Only delegates to the base class; no checks are added before operations.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        OperationResult operationResult = args.getOperationResult();
        // Failed or result-less operations fall through, so the form opens only after the "urgent"
        // operation reports success.
        if (operationResult != null && operationResult.isSuccess()) {
            if ("urgent".equals(operateKey)) {
                // 1.查询研究任务和研究计划
                long focusRowPkId = (Long) this.getFocusRowPkId();
                List<Long> taskIds = new ArrayList<>(1);
                taskIds.add(focusRowPkId);
                DynamicObject[] researchTasks = researchTaskQueryService.queryResearchTasks(taskIds);
                // Only the first returned task is used; its plan id is read as text and parsed to
                // Long for the plan detail query.
                String planId = researchTasks[0].getString("researchplan.id");
                DynamicObject[] researchPlans = researchPlanDomainService.queryResearchPlanDetail(Collections.singletonList(Long.valueOf(planId)));
                // 2.加载紧急申请页面
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("soebs_researchplanurg");
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                // Both arrays are serialized to Base64 strings because custom parameters carry
                // plain values; the opened form must deserialize them under the keys
                // "researchplan" and "researchtask".
                showParameter.setCustomParam("researchplan", SerializationUtils.serializeToBase64(researchPlans));
                showParameter.setCustomParam("researchtask", SerializationUtils.serializeToBase64(researchTasks));
                // The action id "urgent" given here is the one closedCallBack checks.
                showParameter.setCloseCallBack(new CloseCallBack(this, "urgent"));
                this.getView().showForm(showParameter);
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // The list is reloaded whenever the urgent form closes, whatever it returned, so row data
        // and item visibility are recomputed.
        if ("urgent".equals(closedCallBackEvent.getActionId())){
            this.getView().invokeOperation("refresh");
        }
    }
}
