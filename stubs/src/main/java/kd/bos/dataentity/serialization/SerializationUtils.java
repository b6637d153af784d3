// Stand-in for the platform: JSON serialization (fastjson).
package kd.bos.dataentity.serialization;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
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

    /** A Base64 text standing for a snapshot of the object (data objects and their lists are copied). */
    public static String serializeToBase64(Object value) {
        // the objects serialized in this run are kept in the run's cache, by their token
        String token = "serialized:" + host.Run.appCache.keySet().stream().filter(k -> k.startsWith("serialized:")).count();
        host.Run.appCache.put(token, snapshot(value));
        // On the platform the Base64 text holds the serialized object itself. In this stub it
        // holds only a token into the run's cache, so it decodes only within the run that made it.
        return Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8));
    }

    /** The object a Base64 text of serializeToBase64 stands for (a fresh copy each time), null for null. */
    @SuppressWarnings("unchecked")
    public static <T> T deSerializeFromBase64(String text) {
        return text == null ? null : (T) snapshot(host.Run.appCache.get(new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8)));
    }

    private static Object snapshot(Object value) {
        if (value instanceof kd.bos.dataentity.entity.DynamicObject) {
            return host.Values.copy((kd.bos.dataentity.entity.DynamicObject) value);
        }
        if (value instanceof kd.bos.dataentity.entity.DynamicObject[]) {
            return java.util.Arrays.stream((kd.bos.dataentity.entity.DynamicObject[]) value).map(host.Values::copy)
                    .toArray(kd.bos.dataentity.entity.DynamicObject[]::new);
        }
        if (value instanceof kd.bos.dataentity.entity.DynamicObjectCollection) {
            kd.bos.dataentity.entity.DynamicObjectCollection source = (kd.bos.dataentity.entity.DynamicObjectCollection) value;
            kd.bos.dataentity.entity.DynamicObjectCollection copy = new kd.bos.dataentity.entity.DynamicObjectCollection(
                source.getDynamicObjectType(), source.getParent());
            source.forEach(row -> copy.add(host.Values.copy(row)));
            return copy;
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            ((List<?>) value).forEach(item -> copy.add(snapshot(item)));
            return copy;
        }
        return value;
    }
}
