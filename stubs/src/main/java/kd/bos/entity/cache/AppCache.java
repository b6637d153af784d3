// Stand-in for the platform: the application cache of a region, kept in the run's appCache for all forms.
package kd.bos.entity.cache;

import host.Run;

public class AppCache {
    public static IAppCache get(String region) {
        return new IAppCache() {
            @Override
            public void put(String key, Object value) {
                Run.appCache.put(region + "." + key, value);
            }

            @Override
            public <T> T get(String key, Class<T> type) {
                return type.cast(Run.appCache.get(region + "." + key));
            }
        };
    }
}
