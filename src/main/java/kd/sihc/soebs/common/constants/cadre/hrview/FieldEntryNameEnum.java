/*
 * Maps each of the three tabs between its grid name, field prefix, stored category value and
 * title, and offers static lookups from one to another.
 */
package kd.sihc.soebs.common.constants.cadre.hrview;

/**
 * The three field tabs of an info group in the file view configuration: the grid (entry) of each
 * tab, the prefix of its fields, the category stored with a field and the tab's title.
 */
public enum FieldEntryNameEnum {
    TEXT("tabtextentry", "tabtext", "1", "字段"),
    IMG("tabimgentry", "tabimg", "2", "图片"),
    ATTACH("tabattachentry", "tabattach", "3", "附件");

    private final String entryName;
    private final String tabPre;
    private final String value;
    private final String tabName;

    FieldEntryNameEnum(String entryName, String tabPre, String value, String tabName) {
        this.entryName = entryName;
        this.tabPre = tabPre;
        this.value = value;
        this.tabName = tabName;
    }

    /**
     * Each lookup scans the three constants in order and returns null when nothing matches,
     * including for null input; tabimgentry gives tabimg.
     */
    public static String getTabPreByEntryName(String entryName) {
        for (FieldEntryNameEnum e : values()) {
            if (e.entryName.equals(entryName)) {
                return e.tabPre;
            }
        }
        return null;
    }

    /**
     * The inverse of getValueByEntryName: the value "3" gives tabattachentry, and "2" gives
     * tabimgentry.
     */
    public static String getEntryNameByValue(String value) {
        for (FieldEntryNameEnum e : values()) {
            if (e.value.equals(value)) {
                return e.entryName;
            }
        }
        return null;
    }

    public static String getValueByEntryName(String entryName) {
        for (FieldEntryNameEnum e : values()) {
            if (e.entryName.equals(entryName)) {
                return e.value;
            }
        }
        return null;
    }

    /**
     * Keyed by the field prefix, so tabtext gives TEXT's title.
     */
    public static String getTabNameByTabPre(String tabPre) {
        for (FieldEntryNameEnum e : values()) {
            if (e.tabPre.equals(tabPre)) {
                return e.tabName;
            }
        }
        return null;
    }
}
