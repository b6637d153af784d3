// Stand-in for the platform: the event fired before a form opens; its source is the show parameter.
package kd.bos.form.events;

import kd.bos.form.FormShowParameter;

public class PreOpenFormEventArgs extends CancelEventArgs {
    public PreOpenFormEventArgs(Object source) {
        super(source);
    }

    public FormShowParameter getFormShowParameter() {
        return (FormShowParameter) getSource();
    }
}
