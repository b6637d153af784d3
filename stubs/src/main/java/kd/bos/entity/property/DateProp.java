// Stand-in for the platform: a date property of an entity.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DateProp implements IDataEntityProperty {
    private final String name;
    private boolean mustInput;

    public DateProp(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
