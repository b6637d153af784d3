// Stand-in for the platform: builds a data set from appended rows.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.dataset.AbstractDataSet;

public class DataSetBuilder {
    private final RowMeta meta;
    private final List<Object[]> rows = new ArrayList<>();

    public DataSetBuilder(RowMeta meta) {
        this.meta = meta;
    }

    public DataSetBuilder append(Object[] values) {
        rows.add(values);
        return this;
    }

    public DataSet build() {
        return new AbstractDataSet(meta, rows) {
        };
    }
}
