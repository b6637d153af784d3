// Stand-in for the platform: the change flags of a data entity's properties (set when a user changes a value).
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DataEntityState {
    private final Map<String, IDataEntityProperty> bizChanged = new LinkedHashMap<>();

    public void setBizChanged(IDataEntityProperty property, boolean changed) {
        if (changed) {
            bizChanged.put(property.getName(), property);
        } else {
            bizChanged.remove(property.getName());
        }
    }

    public void setBizChanged(String property, boolean changed) {
        setBizChanged(new DynamicProperty(property), changed);
    }

    public void clearBizChanged() {
        bizChanged.clear();
    }

    public List<IDataEntityProperty> getBizChangedProperties() {
        return new ArrayList<>(bizChanged.values());
    }

    private boolean fromDatabase;
    /** Sets the change flag of the property with that ordinal. */
    public void setBizChanged(int ordinal, boolean changed) {
        setBizChanged(IDataEntityProperty.ORDINALS.get(ordinal), changed);
    }

    /** The properties changed since the data was loaded. */
    public List<IDataEntityProperty> GetDirtyProperties() {
        return getBizChangedProperties();
    }

    public boolean getFromDatabase() {
        return fromDatabase;
    }

    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }
}
