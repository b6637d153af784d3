// Stand-in for the platform: JSON serialization (fastjson).
package kd.bos.dataentity.serialization;

import java.util.List;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {
    public static String toJsonString(Object value) {
        return JSON.toJSONString(value);
    }

    public static <T> T fromJsonString(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    public static <T> List<T> fromJsonStringToList(String json, Class<T> type) {
        return JSON.parseArray(json, type);
    }

    /** The host keeps the value in the run and hands out its key, base64-coded. */
    public static String serializeToBase64(Object value) {
        String key = "serialized" + host.Run.appCache.size();
        host.Run.appCache.put(key, value);
        return java.util.Base64.getEncoder().encodeToString(key.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    public static Object deSerializeFromBase64(String text) {
        return host.Run.appCache.get(new String(java.util.Base64.getDecoder().decode(text), java.nio.charset.StandardCharsets.UTF_8));
    }
}
