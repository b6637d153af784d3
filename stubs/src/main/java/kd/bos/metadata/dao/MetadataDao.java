// Stand-in for the platform: reads metadata. An entity's fields and their types come from
// forms/NUMBER.json ({"items": {"field": "DateField"}}); the stand-in's metadata id is the number. A form layout is the
// store's "bos_formmeta" row where the run seeds one (FormMetadata).
package kd.bos.metadata.dao;

import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import host.FormMeta;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;

public class MetadataDao {
    public static String getIdByNumber(String number, MetaCategory category) {
        return number;
    }

    public static Object readMeta(String id, MetaCategory category) {
        // This stub ignores id and category and returns an empty FormMetadata, while the platform
        // reads the stored metadata of that id.
        return new kd.bos.metadata.form.FormMetadata();
    }

    public static kd.bos.metadata.AbstractMetadata readRuntimeMeta(String id, MetaCategory category) {
        // a form's layout comes from the store's "bos_formmeta" row where the run seeds one
        kd.bos.metadata.form.FormMetadata layout = category == MetaCategory.Form ? kd.bos.metadata.form.FormMetadata.of(id) : null;
        if (layout != null) {
            return layout;
        }
        EntityMetadata metadata = new EntityMetadata();
        JSONObject items = new FormMeta(id).json().getJSONObject("items");
        if (items != null) {
            for (Map.Entry<String, Object> item : items.entrySet()) {
                EntityItem<?> field;
                try {
                    field = (EntityItem<?>) Class.forName("kd.bos.metadata.entity.commonfield." + item.getValue())
                            .getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    field = new EntityItem<>();
                }
                field.setKey(item.getKey());
                metadata.getItems().add(field);
            }
        }
        return metadata;
    }
}
