/*
 * List plugin for cadre records that runs the "quit" operation in three steps. beforeDoOperation
 * runs the selection-count check. afterDoOperation opens the modal "soebs_cadrequit" form with the
 * keys that passed. closedCallBack reports the result that form returns and refreshes the list.
 * When a multi-row selection produces errors, each message gets the label that
 * NumberNameConvertUtils maps to that record's key, so the user can tell which record it belongs
 * to.
 */
package kd.sihc.soebs.formplugin.web.cadre;

import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.common.util.NumberNameConvertUtils;
import kd.sihc.soebs.formplugin.web.common.ListSelectCountCheck;

/**
 * 干部退出列表页面
 *
 */
public final class CadreQuitListPlugin extends AbstractListPlugin implements ItemClickListener, ListSelectCountCheck {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // Only "quit" is handled here; every other operation keeps the behaviour from super.
        if (HRStringUtils.equals(operateKey, "quit")) {
            // When at least one key passed, the default result message is hidden and the follow-up
            // form takes over, receiving the passed keys as "cadreFileId".
            if (!operationResult.getSuccessPkIds().isEmpty()) {
                operationResult.setShowMessage(false);
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("soebs_cadrequit");
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                showParameter.setCustomParam("cadreFileId", operationResult.getSuccessPkIds());
                // The action id equals the one closedCallBack tests, so this form's return data is
                // routed there.
                CloseCallBack closeCallBack = new CloseCallBack(this, "soebs_cadrequit");
                showParameter.setCloseCallBack(closeCallBack);
                this.getView().showForm(showParameter);
            } else {
                // No key passed: the selected rows are reloaded from "soebs_cadrefile" only to
                // build the key-to-label map for the error messages.
                DynamicObject[] dynamicObjects = HRBaseServiceHelper.create("soebs_cadrefile")
                        .loadDynamicObjectArray(this.getSelectedRows().getPrimaryKeyValues());
                Map<Long, String> numberNameMap = NumberNameConvertUtils.getNumberNameMap(dynamicObjects);
                int allSelectRows = this.getSelectedRows().size();
                // With a single selected row the messages are left unprefixed.
                if (allSelectRows > 1) {
                    for (IOperateInfo iOperateInfo : operationResult.getAllErrorOrValidateInfo()) {
                        OperateInfo operateInfo = (OperateInfo)iOperateInfo;
                        String message = operateInfo.getMessage();
                        // The key goes through String to long, e.g. Object 1001 becomes "1001" and
                        // then 1001L for the map lookup; a non-numeric key would throw
                        // NumberFormatException.
                        String appendMsg =
                            operateInfo.getPkValue() == null ? null : numberNameMap.get(Long.parseLong(String.valueOf(operateInfo.getPkValue())));
                        if (HRStringUtils.isNotEmpty(appendMsg)) {
                            // A label L and message M become "L：M"; a missing or empty label
                            // leaves the message unchanged.
                            operateInfo.setMessage(appendMsg + "：" + message);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if (HRStringUtils.equals(actionId, "soebs_cadrequit")) {
            OperationResult operationResult = (OperationResult)closedCallBackEvent.getReturnData();
            // The form can close without returning a result; then nothing is reported and the list
            // is not refreshed.
            if (Objects.isNull(operationResult)) {
                return;
            }
            // Same prefixing as in afterDoOperation, applied to the returned result and using the
            // list's current selection.
            DynamicObject[] dynamicObjects = HRBaseServiceHelper.create("soebs_cadrefile")
                .loadDynamicObjectArray(this.getSelectedRows().getPrimaryKeyValues());
            Map<Long, String> numberNameMap = NumberNameConvertUtils.getNumberNameMap(dynamicObjects);
            int allSelectRows = this.getSelectedRows().size();
            if (allSelectRows > 1) {
                for (IOperateInfo iOperateInfo : operationResult.getAllErrorOrValidateInfo()) {
                    OperateInfo operateInfo = (OperateInfo)iOperateInfo;
                    String message = operateInfo.getMessage();
                    String appendMsg =
                        operateInfo.getPkValue() == null ? null : numberNameMap.get(Long.parseLong(String.valueOf(operateInfo.getPkValue())));
                    if (HRStringUtils.isNotEmpty(appendMsg)) {
                        operateInfo.setMessage(appendMsg + "：" + message);
                    }
                }
            }
            // Full success shows only a notification; otherwise the whole result, with its
            // prefixed messages, is shown under the "干部退出" title.
            if (operationResult.isSuccess()) {
                this.getView().showSuccessNotification(ResManager.loadKDString("干部退出成功。",
                    "CadreFileQuitPlugin_3", "sihc-soebs-formplugin"));
            } else {
                this.getView()
                    .showOperationResult(operationResult, ResManager.loadKDString("干部退出",
                        "CadreFileQuitPlugin_2", "sihc-soebs-formplugin"));
            }
            // The refresh runs after either outcome.
            this.getView().invokeOperation("refresh");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate)args.getSource();
        // The check gets the event args and the current selection, so it can cancel "quit" before
        // it runs.
        if (HRStringUtils.equals(operate.getOperateKey(), "quit")) {
            this.listSelectCountCheck(this.getView(), args, this.getSelectedRows());
        }
    }

}
