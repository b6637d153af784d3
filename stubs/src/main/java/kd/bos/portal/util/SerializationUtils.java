// Stand-in for the platform: JSON serialization of the portal (fastjson).
package kd.bos.portal.util;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {
    public static String toJsonString(Object value) {
        return JSON.toJSONString(value);
    }
}
