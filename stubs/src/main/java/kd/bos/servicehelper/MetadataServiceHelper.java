// Stand-in for the platform: the entity type of a form, with the default values its metadata gives.
package kd.bos.servicehelper;

import host.FormMeta;
import kd.bos.entity.MainEntityType;

public class MetadataServiceHelper {
    public static MainEntityType getDataEntityType(String formId) {
        FormMeta meta = new FormMeta(formId);
        MainEntityType type = new MainEntityType(meta.entity());
        meta.defaults().forEach((field, value) -> {
            type.addProperty(field);
            type.getProperty(field).setDefaultValue(value);
        });
        return type;
    }
}
