// Stand-in for the platform: names an entity and lists the properties set on its objects.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicObjectType {
    private final String name;
    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection getProperties() {
        return new kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection(properties.values());
    }

    public DynamicProperty getProperty(String propertyName) {
        return properties.get(propertyName);
    }

    public void addProperty(String propertyName) {
        properties.computeIfAbsent(propertyName, DynamicProperty::new);
    }

    /** Declares a property of a kind (a sub-entry...): it replaces a plain one of that name. */
    public void addProperty(DynamicProperty property) {
        properties.put(property.getName(), property);
    }
}
