// Stand-in for the platform: a map that takes null keys and values (one thread in the host, so a plain HashMap).
package kd.hr.hbp.common.util.concurrent;

import java.util.HashMap;

public class NullableConcurrentHashMap<K, V> extends HashMap<K, V> {
    private static final long serialVersionUID = 1L;

    public NullableConcurrentHashMap(int initialCapacity) {
        super(initialCapacity);
    }
}
