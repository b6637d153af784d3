// Stand-in for the platform's query engine: flat rows whose keys are the select list's names.
package host;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public final class Query {
    private Query() {
    }

    /** Runs "a, b.c as d" over an entity: an entry named in the list gives one row per entry row. */
    public static DynamicObjectCollection query(String entity, String select, QFilter[] filters, String orderBy, int top) {
        DynamicObjectCollection out = new DynamicObjectCollection(Run.store.type(entity), null);
        List<String[]> fields = new ArrayList<>();
        for (String part : select.split(",")) {
            String[] words = part.trim().split("\\s+(?i:as\\s+)?");
            fields.add(new String[]{words[0], words[words.length - 1]});
        }
        for (DynamicObject row : Run.store.select(entity, filters, orderBy)) {
            String entry = entryOf(row, fields);
            List<DynamicObject> entryRows = new ArrayList<>();
            if (entry != null) {
                entryRows.addAll(row.getDynamicObjectCollection(entry));
            }
            if (entryRows.isEmpty()) {
                entryRows.add(null);
            }
            for (DynamicObject entryRow : entryRows) {
                if (top > 0 && out.size() >= top) {
                    return out;
                }
                DynamicObject flat = new DynamicObject(out.getDynamicObjectType());
                for (String[] field : fields) {
                    Object v = entry != null && field[0].startsWith(entry + ".")
                            ? entryRow == null ? null : entryRow.get(field[0].substring(entry.length() + 1))
                            : row.get(field[0]);
                    // a date column reads as the database's timestamp, whose text is "yyyy-MM-dd HH:mm:ss.S"
                    v = v instanceof java.util.Date ? new java.sql.Timestamp(((java.util.Date) v).getTime()) : v;
                    flat.set(field[1], v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
                }
                out.add(flat);
            }
        }
        return out;
    }

    private static String entryOf(DynamicObject row, List<String[]> fields) {
        for (String[] field : fields) {
            int dot = field[0].indexOf('.');
            if (dot > 0 && row.get(field[0].substring(0, dot)) instanceof DynamicObjectCollection) {
                return field[0].substring(0, dot);
            }
        }
        return null;
    }

    public static DynamicObject[] load(String entity, QFilter[] filters, String orderBy) {
        return Run.store.select(entity, filters, orderBy).stream().map(Values::copy).toArray(DynamicObject[]::new);
    }
}
