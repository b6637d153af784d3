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

    /** The field's property: a base-data one where the form's metadata names the field under "basedata". */
    public kd.bos.dataentity.metadata.IDataEntityProperty getProperty() {
        com.alibaba.fastjson.JSONObject basedata = ((kd.bos.mvc.form.FormView) view).getMeta().json().getJSONObject("basedata");
        return basedata != null && basedata.containsKey(key) ? new kd.bos.entity.property.BasedataProp(key)
                : new kd.bos.entity.property.FieldProp(key);
    }
}
