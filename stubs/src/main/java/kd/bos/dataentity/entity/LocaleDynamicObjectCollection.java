// Stand-in for the platform: the rows of a multilingual field, one per language.
package kd.bos.dataentity.entity;

public class LocaleDynamicObjectCollection extends DynamicObjectCollection {
    public DynamicObject getOrCreateItemByLocaleId(String localeId) {
        for (DynamicObject row : this) {
            if (localeId.equals(row.getString("localeid"))) {
                return row;
            }
        }
        DynamicObject row = addNew();
        row.set("localeid", localeId);
        return row;
    }
}
