// Stand-in for the platform: a property of an entity type.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty extends IMetadata {
    String getName();

    /** The type that holds the property (an entry's type for an entry field); none known here. */
    default Object getParent() {
        return null;
    }
}
