// Stand-in for the platform: an embedded form is about to be shown with this show parameter.
package kd.bos.form.control.embedform;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;

public class BeforeShowEmbedFormEvent extends EventObject {
    private final FormShowParameter showParameter;
    private boolean cancel;

    public BeforeShowEmbedFormEvent(Object source, FormShowParameter showParameter) {
        super(source);
        this.showParameter = showParameter;
    }

    public FormShowParameter getShowParameter() {
        return showParameter;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
