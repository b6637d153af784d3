// Stand-in for the platform: a control of a form, known by its key.
package kd.bos.form.control;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;

public class Control {
    protected String key;
    protected IFormView view;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public void addClickListener(ClickListener listener) {
        ((kd.bos.mvc.form.FormView) view).addClickListener(key, listener);
    }

    /** Records an effect of this control in the view's log. */
    protected void log(String effect) {
        ((kd.bos.mvc.form.FormView) view).log(key + " " + effect);
    }

    /** The data model of the control's form. */
    public kd.bos.entity.datamodel.IDataModel getModel() {
        return view.getModel();
    }

    private Boolean invisible;
    private Integer visibleIntegerVal;

    /** Hidden: as set, else as the metadata lists it ("invisible": ["key"]). */
    public boolean isInvisible() {
        return invisible != null ? invisible : ((kd.bos.mvc.form.FormView) view).getMeta().array("invisible").contains(key);
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public int getVisibleIntegerVal() {
        return visibleIntegerVal != null ? visibleIntegerVal : isInvisible() ? 0 : 1;
    }

    public void setVisibleIntegerVal(int visibleIntegerVal) {
        this.visibleIntegerVal = visibleIntegerVal;
    }
}
