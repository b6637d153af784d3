// Stand-in for the platform: emptiness of any value (null, "", an empty collection, map or array).
package kd.hr.hbp.common.util;

import java.util.Collection;
import java.util.Map;

public class HRObjectUtils {
    public static boolean isEmpty(Object v) {
        return v == null || "".equals(v) || v instanceof Collection && ((Collection<?>) v).isEmpty()
                || v instanceof Map && ((Map<?, ?>) v).isEmpty() || v instanceof Object[] && ((Object[]) v).length == 0;
    }

    public static boolean equals(Object a, Object b) {
        return java.util.Objects.equals(a, b);
    }
}
