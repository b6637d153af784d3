// Stand-in for the platform: a field property; a must-input condition (none here) and must-input.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class FieldProp extends DynamicProperty {
    private boolean mustInput;

    public FieldProp(String name) {
        super(name);
    }

    public String getMustInputCondition() {
        return null;
    }

    public void setMustInput(Boolean mustInput) {
        this.mustInput = Boolean.TRUE.equals(mustInput);
    }

    public boolean isMustInput() {
        return mustInput;
    }
}
