// Stand-in for the platform: the type of an entity's main data object.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType implements Cloneable {
    public MainEntityType(String name) {
        super(name);
    }

    /** The fields of the entity by name: the properties its objects hold. */
    public java.util.Map<String, kd.bos.dataentity.metadata.IDataEntityProperty> getAllFields() {
        java.util.Map<String, kd.bos.dataentity.metadata.IDataEntityProperty> fields = new java.util.LinkedHashMap<>();
        getProperties().forEach(p -> fields.put(p.getName(), p));
        return fields;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
