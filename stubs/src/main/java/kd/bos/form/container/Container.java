// Stand-in for the platform: a container control; its items are the controls its layout item holds.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;

public class Container extends Control {
    public List<Control> getItems() {
        List<Control> items = new ArrayList<>();
        FormMetadata layout = FormMetadata.of(view.getFormShowParameter().getFormId());
        ControlAp<?> ap = layout == null ? null : layout.find(key);
        if (ap != null) {
            ap.children().forEach(child -> items.add(view.getControl(child.getKey())));
        }
        return items;
    }
}
