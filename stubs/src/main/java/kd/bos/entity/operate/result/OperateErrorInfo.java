// Stand-in for the platform: one error message of an operation's validation.
package kd.bos.entity.operate.result;

public class OperateErrorInfo {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
