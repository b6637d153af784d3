// Stand-in for the platform: a form's runtime layout, read from the store's "bos_formmeta" row of the form
// ({"id": "FORM_ID", "items": [{"key", "type": "FlexPanelAp|EmbedFormAp|LabelAp|FieldAp", "name",
// "refformnumber", "refentitynumber", "showtype", "invisible", "items": [...]}]}).
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

import host.Run;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.AbstractMetadata;

public class FormMetadata extends AbstractMetadata {
    private final List<ControlAp<?>> items = new ArrayList<>();

    /** The layout of a form in the store, or null where the store holds none. */
    public static FormMetadata of(String formId) {
        DynamicObject row = Run.store.find("bos_formmeta", formId);
        if (row == null) {
            return null;
        }
        FormMetadata metadata = new FormMetadata();
        metadata.items.addAll(ControlAp.children(row));
        return metadata;
    }

    public List<ControlAp<?>> getItems() {
        return items;
    }

    /** The item of that key anywhere in the layout, or null. */
    public ControlAp<?> find(String key) {
        return ControlAp.find(items, key);
    }
}
