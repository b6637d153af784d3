/*
 * Builds dotted property paths.
 */
package kd.sihc.soebs.common.util;

/**
 * Builds property paths for queries and dynamic objects.
 */
public final class PropUtils {
    private PropUtils() {
    }

    /** The id path of a reference property: "quittype" gives "quittype.id". */
    public static String getIdDot(String prop) {
        // No check on prop, so null gives "null.id".
        return prop + ".id";
    }
}
