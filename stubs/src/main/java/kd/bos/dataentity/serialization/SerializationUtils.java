// Stand-in for the platform: JSON serialization (fastjson).
package kd.bos.dataentity.serialization;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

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

    /** Data objects (and their entries, dates and long ids) to a Base64 text that deSerializeFromBase64 reads back. */
    public static String serializeToBase64(Object value) {
        return Base64.getEncoder().encodeToString(JSON.toJSONString(encode(value)).getBytes(StandardCharsets.UTF_8));
    }

    public static Object deSerializeFromBase64(String text) {
        return decode(JSON.parse(new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8)));
    }

    private static Object encode(Object value) {
        Map<String, Object> tagged = new LinkedHashMap<>();
        if (value instanceof DynamicObjectCollection) {
            List<Object> items = new ArrayList<>();
            ((DynamicObjectCollection) value).forEach(row -> items.add(encode(row)));
            tagged.put("@rows", ((DynamicObjectCollection) value).getDynamicObjectType().getName());
            tagged.put("items", items);
        } else if (value instanceof DynamicObject) {
            DynamicObject obj = (DynamicObject) value;
            Map<String, Object> values = new LinkedHashMap<>();
            obj.values().forEach((k, v) -> values.put(k, encode(v)));
            tagged.put("@entity", obj.getDynamicObjectType().getName());
            tagged.put("@ref", obj.isReference());
            tagged.put("values", values);
        } else if (value instanceof Date) {
            tagged.put("@date", ((Date) value).getTime());
        } else if (value instanceof Long) {
            tagged.put("@long", value.toString());
        } else {
            return value;
        }
        return tagged;
    }

    private static Object decode(Object json) {
        if (!(json instanceof JSONObject)) {
            return json;
        }
        JSONObject tagged = (JSONObject) json;
        if (tagged.containsKey("@rows")) {
            DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(tagged.getString("@rows")), null);
            for (Object item : tagged.getJSONArray("items")) {
                rows.add((DynamicObject) decode(item));
            }
            return rows;
        }
        if (tagged.containsKey("@entity")) {
            DynamicObject obj = new DynamicObject(new DynamicObjectType(tagged.getString("@entity")));
            tagged.getJSONObject("values").forEach((k, v) -> obj.set(k, decode(v)));
            if (tagged.getBooleanValue("@ref")) {
                obj.markReference();
            }
            return obj;
        }
        if (tagged.containsKey("@date")) {
            return new Date(tagged.getLongValue("@date"));
        }
        return Long.valueOf(tagged.getString("@long"));
    }
}
