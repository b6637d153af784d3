/*
 * Runs a one-click delay for reserve cadre files. On the ok operation it reads delayreason and
 * period and executes the expiration operation on soebs_bakcadrefile for the ids in the id custom
 * param. It then reports the outcome on the parent view. When several records fail, each message
 * is prefixed with that record's name. The parent is refreshed whether or not the operation
 * succeeded.
 */
package kd.sihc.soebs.formplugin.web.bakcadre;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sihc.soebs.common.util.NumberNameConvertUtils;

public final class BakCadreDelayPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (HRStringUtils.equals(operateKey, "ok")) {
            Object delayreason = this.getModel().getValue("delayreason");
            Object period = this.getModel().getValue("period");
            OperateOption option = OperateOption.create();
            // delayreason is sent as JSON text and period through String.valueOf, so an empty
            // period arrives as the string "null".
            option.setVariableValue("reason", JSONObject.toJSONString(delayreason));
            option.setVariableValue("period", String.valueOf(period));
            option.setVariableValue("currbizappid", getView().getFormShowParameter().getCheckRightAppId());
            OperationResult operationResult = OperationServiceHelper.executeOperate("expiration", "soebs_bakcadrefile", this.getIdArr(), option);
            if (!operationResult.isSuccess()) {
                // Messages are rewritten in place on operationResult before showOperationResult
                // displays it, so the user sees the prefixed text.
                handleOperationResult(operationResult, getIdArr());
            }
            if(operationResult.isSuccess()){
                this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("一键延期成功。", "BakCadreDelayPlugin_0", "sihc-soebs-formplugin", new Object[0]));
            }  else {
                this.getView().getParentView().showOperationResult(operationResult, ResManager.loadKDString("一键延期", "BakCadreDelayPlugin_1", "sihc-soebs-formplugin", new Object[0]));
            }
            // Refresh runs for both outcomes, and sendFormAction flushes the parent's actions,
            // since the notifications and the refresh target the parent rather than this dialog.
            this.getView().getParentView().invokeOperation("refresh");
            this.getView().sendFormAction(getView().getParentView());
        }

    }

    /**
     * 处理操作结果
     * @param operationResult 操作结果
     * @param idArr id数组
     * 如果只有一条数据，不修改,只显示信息原文就行
     * 如果是多条数据，则按id取对应姓名，改为“xxx：错误信息”的形式
     */
    private void handleOperationResult(OperationResult operationResult, Object[] idArr) {
        // numberNameMap is keyed by record id. For example, with ids 101 and 102 and an error
        // message x on pk 102, the message becomes the name mapped to 102 followed by "：x".
        DynamicObject[] dynamicObjects = HRBaseServiceHelper.create("soebs_bakcadrefile").loadDynamicObjectArray(idArr);
        Map<Long, String> numberNameMap = NumberNameConvertUtils.getNumberNameMap(dynamicObjects);

        if (idArr.length > 1) {
            for (IOperateInfo iOperateInfo : operationResult.getAllErrorOrValidateInfo()) {
                OperateInfo operateInfo = (OperateInfo)iOperateInfo;
                String message = operateInfo.getMessage();
                // pkValue is parsed through its string form to match the Long keys. Messages with
                // no pk value, or whose id maps to no non-empty name, keep their original text.
                String appendMsg = operateInfo.getPkValue() == null ? null : numberNameMap.get(Long.parseLong(String.valueOf(operateInfo.getPkValue())));
                if (HRStringUtils.isNotEmpty(appendMsg)) {
                    operateInfo.setMessage(appendMsg + "：" + message);
                }

            }

        }
    }

    private Object[] getIdArr() {
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        // The id custom param is cast to a fastjson JSONArray; an absent or empty param yields an
        // empty array, so expiration runs with no ids.
        JSONArray idArr = (JSONArray)showParameter.getCustomParam("id");
        if (CollectionUtils.isEmpty(idArr)) {
            return new Object[0];
        } else {
            return idArr.toArray();
        }
    }
}
