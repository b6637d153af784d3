/*
 * Backs the modal dialog that ignores reserve-cadre to-do rows in one go, using the row ids
 * received in the cadreFileId parameter. On ok, each row's stored afterempposorgrel is first
 * compared with the employee's current on-duty primary employment relation from
 * IEmpposorgrelWrapperService. If any differ, ok is cancelled and a confirmation is shown.
 * Otherwise, after ok, the ignore operation runs on soebs_bakcadretodolist with the ignore reason
 * and app id, and the result is reported on the parent list, which is then refreshed.
 */
package kd.sihc.soebs.formplugin.web.bakcadre;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sihc.soebs.business.infrastructure.client.IEmpposorgrelWrapperService;
import kd.sihc.soebs.common.constants.bakcadre.BakCadreTodoListConstants;

public final class  BakCadreTodoIgnorePlugin extends HRDynamicFormBasePlugin implements BakCadreTodoListConstants {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        if (HRStringUtils.equals(operateKey, "ok")) {
            // The relation check runs only when the dialog received at least one id.
            final Object[] ids = getIdArr();
            if (HRArrayUtils.isNotEmpty(ids)) {
                DynamicObject[] afterBakCadreTodoObjs = HRBaseServiceHelper
                        .create("soebs_bakcadretodolist")
                        .load("id,afterempposorgrel,employee", new QFilter("id", "in", ids).toArray());
                // The employee ids of the loaded rows drive one batch query of current on-duty
                // primary relations.
                List<Long> collect = Arrays.stream(afterBakCadreTodoObjs).map(todo -> todo.getLong("employee.id")).collect(Collectors.toList());
                final DynamicObject[] empposorgrelObjs = IEmpposorgrelWrapperService.getInstance()
                        .queryOnDutyPrimaryEmpPosOrgRelByEmployeeIds(collect, "employee,id");
                //获取主任职参与人被变更的名字
                Set<String> changeNames = Sets.newHashSetWithExpectedSize(10);
                for (DynamicObject afterBakCadreTodoObj : afterBakCadreTodoObjs) {
                    long afterempposorgrelId = afterBakCadreTodoObj.getLong("afterempposorgrel.id");
                    long employeeId = afterBakCadreTodoObj.getLong("employee.id");
                    for (DynamicObject empposorgrelObj : empposorgrelObjs) {
                        long empposorgrelId = empposorgrelObj.getLong("id");
                        long queryEmployeeId = empposorgrelObj.getLong("employee.id");
                        // A change is recorded when the row has a stored relation (id not 0), the
                        // relation belongs to the same employee, and the ids differ. For example,
                        // a row storing relation 5 for employee 9, against a current relation 6
                        // for employee 9, adds that employee's name. Rows without a stored
                        // relation are never flagged.
                        if (afterempposorgrelId != 0L && employeeId == queryEmployeeId && afterempposorgrelId != empposorgrelId) {
                            // Names go into a set, so an employee flagged by several rows appears
                            // once.
                            changeNames.add(empposorgrelObj.getString("employee.name"));
                        }
                    }
                }
                if (!changeNames.isEmpty()) {
                    args.setCancel(true);
                    // The set is inserted through its toString, for example "[A, B]". Closing the
                    // box calls back with action id resetCallBack, and confirmCallBack in this
                    // class only delegates to the parent.
                    this.getView().showConfirm(String.format(ResManager.loadKDString("存在%s全职任职主任职变动，", "AppEditFormPlugin_0", "sihc-soebs-formplugin"), changeNames), MessageBoxOptions.OKCancel,
                        new ConfirmCallBackListener("resetCallBack", this));
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (HRStringUtils.equals(operateKey, "ok")) {
            // The reason is serialised to JSON and passed as the operation variable reason,
            // alongside currbizappid holding the checked app id.
            Object ignoreReason = getModel().getValue("ignorereason");
            OperateOption option = OperateOption.create();
            option.setVariableValue("reason", JSONObject.toJSONString(ignoreReason));
            option.setVariableValue("currbizappid", getView().getFormShowParameter().getCheckRightAppId());
            OperationResult operationResult = OperationServiceHelper
                .executeOperate("ignore", "soebs_bakcadretodolist", getIdArr(), option);
            // Feedback goes to the parent list, not this dialog: either a success notification, or
            // the full operation result under the localized one-click-ignore title.
            if (operationResult.isSuccess()) {
                this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("操作成功。", "BakCadreTodoIgnorePlugin_0",
                        "sihc-soebs-formplugin"));
            } else {
                this.getView().getParentView().showOperationResult(operationResult,
                        ResManager.loadKDString("一键忽略", "BakCadreTodoIgnorePlugin_1", "sihc-soebs-formplugin"));
            }
            // The parent list is refreshed whether or not the ignore succeeded, and the parent
            // view is then passed to sendFormAction.
            this.getView().getParentView().invokeOperation("refresh");
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

    /**
     * Reads the cadreFileId parameter as a fastjson JSONArray. A missing or empty parameter gives
     * an empty array, which skips the check in beforeDoOperation.
     */
    private Object[] getIdArr() {
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        JSONArray idArr = (JSONArray)showParameter.getCustomParam("cadreFileId");
        if (CollectionUtils.isEmpty(idArr)) {
            return new Object[0];
        }
        return idArr.toArray();
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
    }
}
