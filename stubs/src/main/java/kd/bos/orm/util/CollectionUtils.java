// Stand-in for the platform: map and collection checks.
package kd.bos.orm.util;

import java.util.Map;

public class CollectionUtils {
    public static boolean isEmpty(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    public static boolean isEmpty(java.util.Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
