package kd.sihc.soebs.common.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Names records by their person: "number name", used as a prefix of per-record messages.
 */
public final class NumberNameConvertUtils {
    private NumberNameConvertUtils() {
    }

    /** Record id -> "employee number employee name" of each record (reserve files and to-dos hold an employee). */
    public static Map<Long, String> getNumberNameMap(DynamicObject[] dynamicObjects) {
        Map<Long, String> map = new HashMap<>(16);
        if (dynamicObjects == null) {
            return map;
        }
        for (DynamicObject dynamicObject : dynamicObjects) {
            DynamicObject employee = dynamicObject.getDynamicObject("employee");
            if (employee == null) {
                continue;
            }
            map.put(dynamicObject.getLong("id"), employee.getString("empnumber") == null
                ? employee.getString("name") : employee.getString("empnumber") + " " + employee.getString("name"));
        }
        return map;
    }
}
