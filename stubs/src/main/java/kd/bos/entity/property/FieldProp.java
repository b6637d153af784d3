// Stand-in for the platform: a field property of an entity; a must-input change is logged.
package kd.bos.entity.property;

import host.Run;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class FieldProp extends DynamicProperty {
    private boolean mustInput;

    public FieldProp(String name) {
        super(name);
    }

    public FieldProp(String name, boolean mustInput) {
        super(name);
        this.mustInput = mustInput;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
        Run.log("property " + getName() + " mustInput " + mustInput);
    }

    /** The condition under which the field must be filled; none here. */
    public String getMustInputCondition() {
        return null;
    }
}
