// Stand-in for the platform: a property of an entity type. Its ordinal is a number kept per property
// name for the run.
package kd.bos.dataentity.metadata;

import java.util.ArrayList;
import java.util.List;

public interface IDataEntityProperty extends IMetadata {
    List<String> ORDINALS = new ArrayList<>();

    String getName();

    default kd.bos.dataentity.entity.LocaleString getDisplayName() {
        return new kd.bos.dataentity.entity.LocaleString(getName());
    }

    default int getOrdinal() {
        return ordinal(getName());
    }

    /**
     * Platform ordinals are positions within the owning type, not one run-wide number per name.
     */
    static int ordinal(String name) {
        synchronized (ORDINALS) {
            if (!ORDINALS.contains(name)) {
                ORDINALS.add(name);
            }
            return ORDINALS.indexOf(name);
        }
    }

    /** The type that holds the property (an entry's type for an entry field); none known here. */
    default Object getParent() {
        return null;
    }
}
