// Stand-in for the platform: a property of an entity type.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();

    kd.bos.dataentity.entity.LocaleString getDisplayName();
}
