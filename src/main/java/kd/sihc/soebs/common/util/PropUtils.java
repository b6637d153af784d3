package kd.sihc.soebs.common.util;

/**
 * Property names built from a field name.
 */
public final class PropUtils {
    private PropUtils() {
    }

    /**
     * The id property of a base-data field: "manageorg" gives "manageorg.id".
     */
    public static String getIdDot(String field) {
        return field + ".id";
    }
}
