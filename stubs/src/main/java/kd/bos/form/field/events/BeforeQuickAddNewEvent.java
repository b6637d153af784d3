// Stand-in for the platform: fired before a base-data field's quick-add form opens.
package kd.bos.form.field.events;

import kd.bos.form.FormShowParameter;
import kd.bos.form.events.CancelEventArgs;

public class BeforeQuickAddNewEvent extends CancelEventArgs {
    private final FormShowParameter showParameter;

    public BeforeQuickAddNewEvent(Object source, FormShowParameter showParameter) {
        super(source);
        this.showParameter = showParameter;
    }

    public FormShowParameter getShowParameter() {
        return showParameter;
    }
}
