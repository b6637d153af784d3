// Stand-in for the platform: the rows of a data set grouped by equal values of the group fields.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.dataset.AbstractDataSet;

public class GroupbyDataSet {
    private final Map<List<Object>, List<Row>> groups = new LinkedHashMap<>();

    public GroupbyDataSet(DataSet source, String[] fields) {
        for (Row row : source) {
            Object[] key = new Object[fields.length];
            for (int i = 0; i < fields.length; i++) {
                key[i] = row.get(fields[i]);
            }
            groups.computeIfAbsent(Arrays.asList(key), k -> new ArrayList<>()).add(row);
        }
    }

    /** Each group, in the order its first row came, goes to the function; its collected rows form the result. */
    public DataSet reduceGroup(GroupReduceFunction function) {
        List<Object[]> out = new ArrayList<>();
        groups.values().forEach(rows -> function.reduce(rows, out::add));
        return new AbstractDataSet(function.getResultRowMeta(), out) {
        };
    }
}
