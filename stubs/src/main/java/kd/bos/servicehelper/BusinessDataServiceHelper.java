// Stand-in for the platform: loads whole data objects (copies) from the in-memory store.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import host.Query;
import host.Run;
import host.Values;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    /**
     * The select string is ignored here and in the other loads below, so every property comes
     * back, whereas the platform loads only the properties it lists.
     */
    public static DynamicObject[] load(String entity, String select, QFilter[] filters) {
        return Query.load(entity, filters, null);
    }

    public static DynamicObject[] load(String entity, String select, QFilter[] filters, String orderBy) {
        return Query.load(entity, filters, orderBy);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        DynamicObject row = Run.store.find(entity, pk);
        return row == null ? null : Values.copy(row);
    }

    public static DynamicObject loadSingle(Object pk, String entity, String select) {
        return loadSingle(pk, entity);
    }

    public static DynamicObject loadSingle(String entity, String select, QFilter[] filters) {
        DynamicObject[] rows = Query.load(entity, filters, null);
        return rows.length == 0 ? null : rows[0];
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        return loadSingle(pk, entity);
    }

    /** The rows that pass the filters, by pk. */
    public static Map<Object, DynamicObject> loadFromCache(String entity, String select, QFilter[] filters) {
        Map<Object, DynamicObject> rows = new LinkedHashMap<>();
        for (DynamicObject row : Query.load(entity, filters, null)) {
            rows.put(row.getPkValue(), row);
        }
        return rows;
    }

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(Run.store.type(entity));
    }
}
