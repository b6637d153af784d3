// Stand-in for the platform: copies the values of one data object onto another.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HRDynamicObjectUtils {
    public static void copy(DynamicObject source, DynamicObject target) {
        source.values().forEach((name, value) -> {
            if (!"id".equals(name)) {
                target.set(name, value);
            }
        });
    }
}
