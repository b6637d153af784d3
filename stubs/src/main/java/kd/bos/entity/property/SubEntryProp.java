// Stand-in for the platform: a sub-entry property of an entry row: its value is the row's sub-entry rows.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class SubEntryProp extends DynamicProperty {
    public SubEntryProp(String name) {
        super(name);
    }

    public Object getValue(DynamicObject row) {
        return row.getDynamicObjectCollection(getName());
    }
}
