// Stand-in for the platform: the editor of an attachment field.
package kd.bos.form.field;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.AttachmentProp;

public class AttachmentEdit extends FieldEdit {
    private AttachmentProp property;

    @Override
    public IDataEntityProperty getProperty() {
        if (property == null) {
            property = new AttachmentProp(key);
        }
        return property;
    }
}
