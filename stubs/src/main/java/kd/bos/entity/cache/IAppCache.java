// Stand-in for the platform: a cache of the application, shared by all forms.
package kd.bos.entity.cache;

public interface IAppCache {
    void put(String key, Object value);

    <T> T get(String key, Class<T> type);
}
