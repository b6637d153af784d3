// Stand-in for the platform: the properties of an entity type, also found by name.
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;
import java.util.Collection;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {
    public DataEntityPropertyCollection(Collection<? extends IDataEntityProperty> properties) {
        super(properties);
    }

    public boolean containsKey(String name) {
        return stream().anyMatch(p -> p.getName().equals(name));
    }

    public IDataEntityProperty get(String name) {
        return stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }
}
