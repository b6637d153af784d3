/*
 * Checks whether a multilingual name repeats a text already given in some language of a name map.
 */
package kd.sihc.soebs.business.cadre.file.viewconfig;

import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;

/**
 * Compares multilingual names.
 */
public final class LocaleStringUtil {
    private LocaleStringUtil() {
    }

    /**
     * Whether the name shares a non-empty value, in any of its languages, with one of the names
     * given (each name a map language -> text).
     */
    public static boolean existEquals(Map<String, String> names, ILocaleString name) {
        if (names == null || name == null) {
            return false;
        }
        // Only languages present in names are compared: {"zh_CN": "A"} matches a name whose zh_CN
        // text is "A", and a blank or missing text never matches.
        for (Map.Entry<String, String> other : names.entrySet()) {
            String value = name.get(other.getKey());
            if (value != null && !value.trim().isEmpty() && value.equals(other.getValue())) {
                return true;
            }
        }
        return false;
    }
}
