// Stand-in for the platform: the editor of a field.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {
    public void setMustInput(boolean mustInput) {
        log("setMustInput " + mustInput);
    }

    public void setVisible(String type, boolean visible) {
        log("setVisible " + visible);
    }

    public void setCaption(kd.bos.dataentity.entity.LocaleString caption) {
        log("setCaption " + caption.getLocaleValue());
    }

    /** The field's property in its entity's metadata (else the property its data holds). */
    public kd.bos.dataentity.metadata.IDataEntityProperty getProperty() {
        kd.bos.dataentity.metadata.IDataEntityProperty property = ((kd.bos.mvc.form.FormView) view).getModel().getDataEntityType().getAllFields().get(key);
        return property == null ? new kd.bos.dataentity.metadata.dynamicobject.DynamicProperty(key) : property;
    }
}
