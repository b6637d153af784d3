// Stand-in for the platform: one row of a data set, read by index or field name.
package kd.bos.algo;

import java.util.Date;

import host.Values;
import kd.bos.dataentity.entity.DynamicObject;

public class Row {
    private final RowMeta meta;
    private final Object[] values;

    public Row(RowMeta meta, Object[] values) {
        this.meta = meta;
        this.values = values;
    }

    public RowMeta getRowMeta() {
        return meta;
    }

    public Object get(int index) {
        return values[index];
    }

    public Object get(String field) {
        int index = meta.getFieldIndex(field);
        return index < 0 ? null : values[index];
    }

    public Long getLong(int index) {
        return values[index] == null ? null : DynamicObject.toLong(values[index]);
    }

    public String getString(String field) {
        return get(field) == null ? null : get(field).toString();
    }

    public Date getDate(String field) {
        return Values.toDate(get(field));
    }
}
