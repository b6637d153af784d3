// Stand-in for the platform: the result of an operation.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private boolean success = true;
    private String message;
    private boolean showMessage = true;
    private final List<Object> successPkIds = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isShowMessage() {
        return showMessage;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }

    private kd.bos.entity.validate.ValidateResultCollection validateResult = new kd.bos.entity.validate.ValidateResultCollection();

    public kd.bos.entity.validate.ValidateResultCollection getValidateResult() {
        return validateResult;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    private final java.util.Map<String, String> customData = new java.util.HashMap<>();

    public java.util.Map<String, String> getCustomData() {
        return customData;
    }

    /** The numbers of the bills the operation ran on: their ids here. */
    public java.util.Map<Object, String> getBillNos() {
        java.util.Map<Object, String> billNos = new java.util.LinkedHashMap<>();
        getSuccessPkIds().forEach(pk -> billNos.put(pk, String.valueOf(pk)));
        return billNos;
    }

    private final List<IOperateInfo> allErrorOrValidateInfo = new ArrayList<>();

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return allErrorOrValidateInfo;
    }

    @Override
    public String toString() {
        return "OperationResult{success=" + success + ", successPkIds=" + successPkIds + ", errors=" + allErrorOrValidateInfo + "}";
    }

    private int billCount;

    public int getBillCount() {
        return billCount;
    }

    public void setBillCount(int billCount) {
        this.billCount = billCount;
    }

    public void setAllErrorInfo(List<IOperateInfo> allErrorInfo) {
        allErrorOrValidateInfo.clear();
        allErrorOrValidateInfo.addAll(allErrorInfo);
    }

    public void setValidateResult(kd.bos.entity.validate.ValidateResultCollection validateResult) {
        this.validateResult = validateResult;
    }
}
