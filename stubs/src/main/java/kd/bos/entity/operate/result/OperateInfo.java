// Stand-in for the platform: an error or validation message of an operation, for one data row.
package kd.bos.entity.operate.result;

public class OperateInfo implements IOperateInfo {
    private String message;
    private Object pkValue;

    public OperateInfo(Object pkValue, String message) {
        this.pkValue = pkValue;
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public Object getPkValue() {
        return pkValue;
    }

    @Override
    public String toString() {
        return pkValue + ": " + message;
    }
}
