// Stand-in for the platform: the properties of an entity type.
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;
import java.util.Collection;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {
    public DataEntityPropertyCollection(Collection<? extends IDataEntityProperty> properties) {
        super(properties);
    }
}
