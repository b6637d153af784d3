// Stand-in for the platform: a property of a DynamicObjectType, known by name only.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {
    private final String name;
    private Object defaultValue;

    public DynamicProperty(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    private kd.bos.dataentity.entity.LocaleString displayName;

    /** The property's caption (its name until one is set). */
    @Override
    public kd.bos.dataentity.entity.LocaleString getDisplayName() {
        if (displayName == null) {
            displayName = new kd.bos.dataentity.entity.LocaleString(name);
        }
        return displayName;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    /** Sets the value on the object with no change event. */
    public void setValueFast(kd.bos.dataentity.entity.DynamicObject obj, Object value) {
        obj.set(name, value);
    }

    @Override
    public int getOrdinal() {
        return IDataEntityProperty.ordinal(name);
    }
}
