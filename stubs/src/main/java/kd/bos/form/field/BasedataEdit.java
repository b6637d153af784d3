// Stand-in for the platform: the editor of a base-data field; its F7 list takes the field's filter and asks its listeners first.
package kd.bos.form.field;

import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeQuickAddNewListener;

public class BasedataEdit extends FieldEdit {
    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        ((kd.bos.mvc.form.FormView) view).addF7Listener(key, listener);
    }

    public void addBeforeQuickAddNewListener(BeforeQuickAddNewListener listener) {
        ((kd.bos.mvc.form.FormView) view).addQuickAddListener(key, listener);
    }

    public void setQFilter(kd.bos.orm.query.QFilter filter) {
        log("setQFilter " + filter);
        ((kd.bos.mvc.form.FormView) view).setF7Filter(key, filter);
    }

    public void setF7BatchFill(boolean batchFill) {
    }
}
