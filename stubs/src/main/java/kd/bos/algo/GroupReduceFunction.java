// Stand-in for the platform: reduces the rows of one group to the rows it collects.
package kd.bos.algo;

public abstract class GroupReduceFunction {
    public abstract void reduce(Iterable<Row> rows, Collector collector);

    public abstract RowMeta getResultRowMeta();
}
