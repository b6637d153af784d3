// Stand-in for the platform: queries a query entity, whose rows the store holds under its number.
// The relation map joins an entity (by alias) only where the joined row passes its filter: a row whose
// joined entity fails it keeps no joined values, as in a left join.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import host.Run;
import host.Store;
import host.Values;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.QueryEntityType;
import kd.bos.orm.query.QFilter;

public class HRQueryEntityHelper {
    public static HRQueryEntityHelper getInstance() {
        return new HRQueryEntityHelper();
    }

    private static List<DynamicObject> select(QueryEntityType type, QFilter[] filters, String orderBy,
                                              Map<String, QFilter> relationMap) {
        Store joined = new Store();
        for (DynamicObject stored : Run.store.rows(type.getName())) {
            DynamicObject row = Values.copy(stored);
            if (relationMap != null) {
                relationMap.forEach((alias, filter) -> {
                    if (row.get(alias) instanceof DynamicObject && !filter.test(row.getDynamicObject(alias))) {
                        row.set(alias, null);
                    }
                });
            }
            joined.rows(type.getName()).add(row);
        }
        return joined.select(type.getName(), filters, orderBy);
    }

    /** The distinct primary keys of the matching rows, in order. */
    public List<Object> queryAllPkByKSql(QueryEntityType type, QFilter[] filters, String orderBy,
                                         Map<String, QFilter> relationMap) {
        Set<Object> pks = new LinkedHashSet<>();
        select(type, filters, orderBy, relationMap).forEach(row -> pks.add(row.getPkValue()));
        return new ArrayList<>(pks);
    }

    /** The matching rows with the selected fields; a field's type is that of its first value. */
    public DataSet getQueryDataSet(QueryEntityType type, String selectFields, QFilter[] filters, String orderBy,
                                   Map<String, QFilter> relationMap) {
        String[] names = selectFields.split(",");
        List<Object[]> rows = new ArrayList<>();
        for (DynamicObject row : select(type, filters, orderBy, relationMap)) {
            Object[] values = new Object[names.length];
            for (int i = 0; i < names.length; i++) {
                Object v = row.get(names[i].trim());
                values[i] = v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
            }
            rows.add(values);
        }
        Field[] fields = new Field[names.length];
        for (int i = 0; i < names.length; i++) {
            Object first = null;
            for (Object[] values : rows) {
                first = first == null ? values[i] : first;
            }
            fields[i] = new Field(names[i].trim(), DataType.of(first));
        }
        DataSetBuilder builder = new DataSetBuilder(new RowMeta(fields));
        rows.forEach(builder::append);
        return builder.build();
    }
}
