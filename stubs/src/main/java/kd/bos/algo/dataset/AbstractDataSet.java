// Stand-in for the platform: a data set whose rows are held in memory.
package kd.bos.algo.dataset;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import host.Values;
import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

public abstract class AbstractDataSet implements DataSet {
    private final RowMeta meta;
    private final List<Object[]> rows;

    protected AbstractDataSet(RowMeta meta, List<Object[]> rows) {
        this.meta = meta;
        this.rows = rows;
    }

    @Override
    public RowMeta getRowMeta() {
        return meta;
    }

    @Override
    public Iterator<Row> iterator() {
        List<Row> out = new ArrayList<>();
        rows.forEach(values -> out.add(new Row(meta, values)));
        return out.iterator();
    }

    @Override
    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(this, fields);
    }

    @Override
    public DataSet orderBy(String[] fields) {
        List<Object[]> sorted = new ArrayList<>(rows);
        Comparator<Object[]> order = (a, b) -> 0;
        for (String item : fields) {
            String[] words = item.trim().split("\\s+");
            int index = meta.getFieldIndex(words[0]);
            Comparator<Object[]> next = (a, b) -> Values.compare(a[index], b[index]);
            order = order.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? next.reversed() : next);
        }
        sorted.sort(order);
        return new AbstractDataSet(meta, sorted) {
        };
    }

    @Override
    public DataSet map(MapFunction function) {
        List<Object[]> out = new ArrayList<>();
        forEach(row -> out.add(function.map(row)));
        return new AbstractDataSet(function.getResultRowMeta(), out) {
        };
    }

    @Override
    public DataSet copy() {
        return new AbstractDataSet(meta, new ArrayList<>(rows)) {
        };
    }

    @Override
    public int count(String field, boolean distinct) {
        if (!distinct) {
            return rows.size();
        }
        Set<Object> values = new HashSet<>();
        forEach(row -> values.add(row.get(field)));
        return values.size();
    }
}
