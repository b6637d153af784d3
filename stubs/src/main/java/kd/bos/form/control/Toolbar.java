// Stand-in for the platform: a toolbar whose item clicks reach the listeners registered on it.
package kd.bos.form.control;

import kd.bos.form.control.events.ItemClickListener;

public class Toolbar extends Control {
    public void addItemClickListener(ItemClickListener listener) {
        ((kd.bos.mvc.form.FormView) view).addItemClickListener(key, listener);
    }
}
