// Stand-in for the platform: maps each row of a data set to a row of its result fields.
package kd.bos.algo;

public abstract class MapFunction {
    public abstract Object[] map(Row row);

    public abstract RowMeta getResultRowMeta();
}
