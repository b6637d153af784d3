// Stand-in for the platform: a filter grid: the fields it offers, their captions, and the condition
// rows entered (host action condition:GRID=FIELD OP VALUE[,VALUE], or FIELD ids ID[,ID] for base data).
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;

public class FilterGrid extends Control {
    private List<Map<String, Object>> filterColumns = new ArrayList<>();
    private final FilterGridState state = new FilterGridState();
    private final List<BeforeFilterF7SelectListener> f7Listeners = new ArrayList<>();

    public void setEntityNumber(String entityNumber) {
        log("setEntityNumber " + entityNumber);
    }

    /** The fields offered; each gets a column captioned with its name until captions are set. */
    public void setFilterFieldKeys(List<String> keys) {
        filterColumns = new ArrayList<>();
        for (String key : keys) {
            Map<String, Object> column = new LinkedHashMap<>();
            column.put("fieldName", key);
            column.put("fieldCaption", key);
            filterColumns.add(column);
        }
        log("setFilterFieldKeys " + keys);
    }

    public List<Map<String, Object>> getFilterColumns() {
        return filterColumns;
    }

    public void setFilterColumns(List<Map<String, Object>> columns) {
        filterColumns = columns;
        log("setFilterColumns " + columns.stream().map(c -> c.get("fieldName") + ":" + c.get("fieldCaption"))
                .collect(Collectors.toList()));
    }

    public void addBeforeF7SelectListener(BeforeFilterF7SelectListener listener) {
        f7Listeners.add(listener);
    }

    public FilterGridState getFilterGridState() {
        return state;
    }

    /** Adds a condition row: "FIELD OP VALUE[,VALUE]", or "FIELD ids ID[,ID]" for chosen base data. */
    public void addCondition(String text) {
        String[] words = text.trim().split("\\s+", 3);
        SimpleFilterRow row = new SimpleFilterRow(words[0], words[1]);
        List<FilterValue> values = "ids".equals(words[1]) ? row.getBaseDataIds() : row.getValue();
        Arrays.stream(words[2].split(",")).forEach(v -> values.add(new FilterValue(v.trim())));
        state.getFilterCondition().getFilterRow().add(row);
        log("condition " + text);
    }

    /** Opens the F7 list of a base-data field of the grid after its listeners saw it. */
    public void f7(String fieldName) {
        BeforeFilterF7SelectEvent e = new BeforeFilterF7SelectEvent(this, fieldName);
        f7Listeners.forEach(l -> l.beforeF7Select(e));
        log("f7 " + fieldName + " ref " + e.getRefEntityId() + " filters " + e.getQfilters()
                + " params " + JSON.toJSONString(e.getCustomParams()));
    }

    public static class FilterGridState {
        private final FilterCondition filterCondition = new FilterCondition();

        public FilterCondition getFilterCondition() {
            return filterCondition;
        }
    }
}
