// Stand-in for the platform: the editor of a multi-select base-data field.
package kd.bos.form.field;

import kd.bos.entity.property.MulBasedataProp;
import kd.bos.mvc.form.FormView;

public class MulBasedataEdit extends BasedataEdit {
    /** The field's property: the entity it refers to comes from the form's metadata. */
    public MulBasedataProp getProperty() {
        return new MulBasedataProp(key, ((FormView) view).getMeta().basedataOf(key));
    }
}
