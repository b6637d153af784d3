// Stand-in for the platform: an error or validation message of an operation about one record.
package kd.bos.entity.operate.result;

public class OperateInfo implements IOperateInfo {
    private Object pkValue;
    private String message;

    public OperateInfo(Object pkValue, String message) {
        this.pkValue = pkValue;
        this.message = message;
    }

    @Override
    public Object getPkValue() {
        return pkValue;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return pkValue + ": " + message;
    }
}
