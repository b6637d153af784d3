// Stand-in for the platform: the type of an entity's main data object.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType implements Cloneable {
    public MainEntityType(String name) {
        super(name);
    }

    /** The entity's fields from its metadata file (forms/NUMBER.json "items": {"field": "BasedataField"});
     * "mustInput": ["field"] marks required ones; then the properties its objects hold (the primary key is no field). */
    public java.util.Map<String, kd.bos.dataentity.metadata.IDataEntityProperty> getAllFields() {
        java.util.Map<String, kd.bos.dataentity.metadata.IDataEntityProperty> fields = new java.util.LinkedHashMap<>();
        host.FormMeta meta = new host.FormMeta(getName());
        com.alibaba.fastjson.JSONObject items = meta.json().getJSONObject("items");
        if (items != null) {
            for (String field : items.keySet()) {
                boolean mustInput = meta.array("mustInput").contains(field);
                fields.put(field, String.valueOf(items.get(field)).contains("Basedata")
                        ? new kd.bos.entity.property.BasedataProp(field, mustInput) : new kd.bos.entity.property.FieldProp(field, mustInput));
            }
        }
        getProperties().stream().filter(p -> !"id".equals(p.getName())).forEach(p -> fields.putIfAbsent(p.getName(), p));
        return fields;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
