// Stand-in for the platform: whether a data object's entity has a property.
package kd.sdk.hr.hspm.common.utils;

import kd.bos.dataentity.entity.DynamicObject;

public class PropertyHelper {
    public static boolean existProperty(DynamicObject dynamicObject, String property) {
        return dynamicObject != null && dynamicObject.containsProperty(property);
    }
}
