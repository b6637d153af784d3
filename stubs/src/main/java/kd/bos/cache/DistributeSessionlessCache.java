// Stand-in for the platform: the distributed cache shared by all sessions; kept in the run's app cache.
package kd.bos.cache;

import host.Run;

public class DistributeSessionlessCache {
    /**
     * Values live in this run's static map inside one process, and Run.reset clears them. The
     * platform's distributed cache is shared between servers.
     */
    public void put(String key, Object value) {
        Run.appCache.put(key, value);
    }

    public Object get(String key) {
        return Run.appCache.get(key);
    }

    public void remove(String[] keys) {
        for (String key : keys) {
            Run.appCache.remove(key);
        }
    }
}
