// Stand-in for the platform: the editor of a field.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {
    public void setMustInput(boolean mustInput) {
        log("setMustInput " + mustInput);
    }

    /** The property the field edits. */
    public kd.bos.dataentity.metadata.IDataEntityProperty getProperty() {
        kd.bos.dataentity.metadata.IDataEntityProperty property = view.getModel().getDataEntityType().getProperty(key);
        return property == null ? new kd.bos.dataentity.metadata.dynamicobject.DynamicProperty(key) : property;
    }
}
