// Stand-in for the platform: the type of an entry's rows.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntryType extends DynamicObjectType {
    private boolean mustInput;

    public EntryType(String name) {
        super(name);
    }

    public void setMustIuput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
