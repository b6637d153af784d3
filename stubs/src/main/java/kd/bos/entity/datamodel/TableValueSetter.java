// Stand-in for the platform: values for a batch of new entry rows.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableValueSetter {
    private final List<String> fields = new ArrayList<>();
    private final List<Map<String, Object>> rows = new ArrayList<>();

    public TableValueSetter(String... fields) {
        for (String field : fields) {
            this.fields.add(field);
        }
    }

    /** Adds the values to the field's column, in the rows after those that already hold the field;
     * a selected list row stands for its pk. */
    public TableValueSetter addField(String field, Object... values) {
        if (!fields.contains(field)) {
            fields.add(field);
        }
        int row = (int) rows.stream().filter(r -> r.containsKey(field)).count();
        for (Object value : values) {
            set(field, value instanceof ListSelectedRow ? ((ListSelectedRow) value).getPrimaryKeyValue() : value, row++);
        }
        return this;
    }

    public void addRow(Object... values) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < values.length && i < fields.size(); i++) {
            row.put(fields.get(i), values[i]);
        }
        rows.add(row);
    }

    public void set(String field, Object value, int row) {
        while (rows.size() <= row) {
            rows.add(new LinkedHashMap<>());
        }
        rows.get(row).put(field, value);
    }

    public int getCount() {
        return rows.size();
    }

    public Map<String, Object> getRow(int row) {
        return rows.get(row);
    }
}
