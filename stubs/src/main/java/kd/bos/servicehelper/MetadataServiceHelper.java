// Stand-in for the platform: the entity type of a form or entity, with the default values its metadata gives.
package kd.bos.servicehelper;

import host.FormMeta;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class MetadataServiceHelper {
    public static MainEntityType getDataEntityType(String number) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(number);
        new FormMeta(number).defaults().forEach((field, value) -> {
            type.addProperty(field);
            type.getProperty(field).setDefaultValue(value);
        });
        return type;
    }
}
