// Stand-in for the platform: the result of an operation.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private boolean success = true;
    private String message;
    private boolean showMessage = true;
    private final List<Object> successPkIds = new ArrayList<>();
    private int billCount;
    private List<IOperateInfo> allErrorOrValidateInfo = new ArrayList<>();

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

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public int getBillCount() {
        return billCount;
    }

    public void setBillCount(int billCount) {
        this.billCount = billCount;
    }

    /** The messages about single records: errors and validation failures. */
    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return allErrorOrValidateInfo;
    }

    public void setAllErrorInfo(List<IOperateInfo> allErrorInfo) {
        this.allErrorOrValidateInfo = new ArrayList<>(allErrorInfo);
    }

    public void setValidateResult(kd.bos.entity.validate.ValidateResultCollection validateResult) {
    }
}
