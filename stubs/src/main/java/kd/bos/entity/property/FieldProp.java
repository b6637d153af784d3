// Stand-in for the platform: the property of a plain field.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class FieldProp extends DynamicProperty {
    private boolean mustInput;

    public FieldProp(String name) {
        super(name);
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
