// Stand-in for the platform: the editor of an attachment field; its files are kept as "bd_attachment" rows.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import host.Run;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IAttachmentModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.AttachmentProp;

public class AttachmentEdit extends FieldEdit {
    private AttachmentProp property;

    public IDataModel getModel() {
        return view.getModel();
    }

    /** Saves each attachment as a "bd_attachment" row (name, url, uid, entityNum, billPkId) and returns the rows. */
    public IAttachmentModel getAttachmentModel() {
        return (model, pageId, entityName, attachments) -> {
            List<DynamicObject> saved = new ArrayList<>();
            for (Map<String, Object> attachment : attachments) {
                DynamicObject row = new DynamicObject(Run.store.type("bd_attachment"));
                for (String name : new String[]{"name", "url", "uid", "entityNum", "billPkId"}) {
                    row.set(name, attachment.get(name));
                }
                saved.add(Run.store.save(row));
            }
            return saved;
        };
    }

    @Override
    public IDataEntityProperty getProperty() {
        if (property == null) {
            property = new AttachmentProp(key);
        }
        return property;
    }
}
