// Stand-in for the platform: the change state of a data object: the properties a user changed.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DataEntityState {
    private final Set<String> bizChanged = new LinkedHashSet<>();

    public List<IDataEntityProperty> getBizChangedProperties() {
        List<IDataEntityProperty> properties = new ArrayList<>();
        bizChanged.forEach(name -> properties.add(new DynamicProperty(name)));
        return properties;
    }

    public void setBizChanged(String property, boolean changed) {
        if (changed) {
            bizChanged.add(property);
        } else {
            bizChanged.remove(property);
        }
    }

    public void clearBizChanged() {
        bizChanged.clear();
    }
}
