// Stand-in for the platform: a multi-select base-data property and the entity it refers to.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MulBasedataProp extends DynamicProperty {
    private final String baseEntityId;

    public MulBasedataProp(String name, String baseEntityId) {
        super(name);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public String getMustInputCondition() {
        return null;
    }

    /**
     * The value is only logged, never kept, unlike the platform, which stores it as it does for
     * any field property.
     */
    public void setMustInput(boolean mustInput) {
        host.Run.log("property " + getName() + " mustInput " + mustInput);
    }
}
