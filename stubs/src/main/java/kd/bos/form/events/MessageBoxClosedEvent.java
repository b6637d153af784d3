// Stand-in for the platform: the answer to a confirm box.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.MessageBoxResult;

public class MessageBoxClosedEvent extends EventObject {
    private final String callBackId;
    private final MessageBoxResult result;
    private String customVaule;

    public MessageBoxClosedEvent(Object source, String callBackId, MessageBoxResult result) {
        super(source);
        this.callBackId = callBackId;
        this.result = result;
    }

    public String getCallBackId() {
        return callBackId;
    }

    public MessageBoxResult getResult() {
        return result;
    }

    public String getResultValue() {
        return result.name();
    }

    /** The custom value the confirm box was shown with. */
    public String getCustomVaule() {
        return customVaule;
    }

    public void setCustomVaule(String customVaule) {
        this.customVaule = customVaule;
    }
}
