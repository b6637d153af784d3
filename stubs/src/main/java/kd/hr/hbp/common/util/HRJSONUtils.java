// Stand-in for the platform: reads values of custom params (which arrive through JSON).
package kd.hr.hbp.common.util;

public class HRJSONUtils {
    public static Long getLongValOfCustomParam(Object value) {
        if (value == null || value.toString().trim().isEmpty()) {
            return null;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
    }

    /** The JSON text of a value. */
    public static String toString(Object value) throws java.io.IOException {
        return com.alibaba.fastjson.JSON.toJSONString(value, com.alibaba.fastjson.serializer.SerializerFeature.WriteNonStringKeyAsString);
    }
}
