package kd.sihc.soebs.common.util;

/**
 * 属性名工具
 */
public final class PropUtils {

    private PropUtils() {
    }

    /**
     * 基础资料属性的主键属性名：“prop.id”
     */
    public static String getIdDot(String prop) {
        return prop + ".id";
    }
}
