// Stand-in for the platform: an attachment field's property and how many files it takes.
package kd.bos.entity.property;

import host.Run;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class AttachmentProp extends DynamicProperty {
    private int maxAtmCount;

    public AttachmentProp(String name) {
        super(name);
    }

    public int getMaxAtmCount() {
        return maxAtmCount;
    }

    public void setMaxAtmCount(int maxAtmCount) {
        this.maxAtmCount = maxAtmCount;
        // The platform's setter only stores the count; this stub also logs the field name and the
        // new count through Run.log.
        Run.log("property " + getName() + " maxAtmCount " + maxAtmCount);
    }
}
