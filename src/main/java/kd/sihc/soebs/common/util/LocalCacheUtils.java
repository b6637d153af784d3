/*
 * Gives access to the platform's common distributed cache, through which separate pieces of code
 * exchange values under keys they both know.
 */
package kd.sihc.soebs.common.util;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;

/**
 * The cache the project's forms share values through (an import plug-in and its validator).
 */
public final class LocalCacheUtils {
    private LocalCacheUtils() {
    }

    public static DistributeSessionlessCache createCache() {
        // Nothing is stored here; callers must agree on key names, such as a fixed prefix joined
        // to the user id.
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
    }
}
