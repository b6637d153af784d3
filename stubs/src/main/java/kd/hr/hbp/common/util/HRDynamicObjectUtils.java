// Stand-in for the platform: copies the values of one data object onto another.
package kd.hr.hbp.common.util;

import java.util.Map;
import java.util.Set;

import host.Values;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class HRDynamicObjectUtils {
    public static void copy(DynamicObject source, DynamicObject target) {
        source.values().forEach((name, value) -> {
            if (!"id".equals(name)) {
                target.set(name, value);
            }
        });
    }

    /** Copies every property of source (entries as copies of their rows) onto target, except the ignored ones. */
    public static void copy(DynamicObject source, DynamicObject target, Set<String> ignoreKeys) {
        for (Map.Entry<String, Object> e : source.values().entrySet()) {
            if (ignoreKeys.contains(e.getKey())) {
                continue;
            }
            Object value = e.getValue();
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection(((DynamicObjectCollection) value).getDynamicObjectType(), target);
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    DynamicObject copy = Values.copy(row);
                    copy.set("id", null);
                    rows.add(copy);
                }
                value = rows;
            }
            target.set(e.getKey(), value);
        }
    }
}
