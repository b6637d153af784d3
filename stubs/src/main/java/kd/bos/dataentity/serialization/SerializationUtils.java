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

    /** The stand-in keeps the serialized object (a copy of a data entity) and hands back its key in base64. */
    public static String serializeToBase64(Object value) {
        Object copy = value;
        if (value instanceof kd.bos.dataentity.entity.DynamicObject) {
            copy = host.Values.copy((kd.bos.dataentity.entity.DynamicObject) value);
        } else if (value instanceof kd.bos.dataentity.entity.DynamicObject[]) {
            copy = java.util.Arrays.stream((kd.bos.dataentity.entity.DynamicObject[]) value).map(host.Values::copy)
                    .toArray(kd.bos.dataentity.entity.DynamicObject[]::new);
        }
        String key = "serialized" + host.Run.appCache.size();
        host.Run.appCache.put(key, copy);
        return java.util.Base64.getEncoder().encodeToString(key.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    public static Object deSerializeFromBase64(String base64) {
        return host.Run.appCache.get(new String(java.util.Base64.getDecoder().decode(base64), java.nio.charset.StandardCharsets.UTF_8));
    }
}
