// Stand-in for the platform: one condition row of a filter grid: field, compare and values, or the
// ids of the base data chosen for a base-data field.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

public class SimpleFilterRow {
    private final String fieldName;
    private final String compareType;
    private final List<FilterValue> value = new ArrayList<>();
    private final List<FilterValue> baseDataIds = new ArrayList<>();

    public SimpleFilterRow(String fieldName, String compareType) {
        this.fieldName = fieldName;
        this.compareType = compareType;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getCompareType() {
        return compareType;
    }

    public List<FilterValue> getValue() {
        return value;
    }

    public List<FilterValue> getBaseDataIds() {
        return baseDataIds;
    }
}
