// Stand-in for the platform: a report query's filter: the filter panel's field values and the
// filter grid's conditions (head filters).
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.Values;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class FilterInfo {
    private final Map<String, Object> items = new LinkedHashMap<>();
    private final List<QFilter> headFilters = new ArrayList<>();

    public void addFilterItem(String key, Object value) {
        items.put(key, value);
    }

    public Object getValue(String key) {
        return items.get(key);
    }

    /** The value as a number; a base-data value gives its id, no value gives 0. */
    public long getLong(String key) {
        return DynamicObject.toLong(items.get(key));
    }

    public Date getDate(String key) {
        return Values.toDate(items.get(key));
    }

    public List<QFilter> getHeadFilters() {
        return headFilters;
    }
}
