// Stand-in for the platform: rows with their fields, and the operations run on them in memory.
package kd.bos.algo;

public interface DataSet extends Iterable<Row> {
    RowMeta getRowMeta();

    GroupbyDataSet groupBy(String[] fields);

    /** Sorts by "field [asc|desc]" items. */
    DataSet orderBy(String[] fields);

    DataSet map(MapFunction function);

    DataSet copy();

    /** The number of rows, or of distinct values of the field when distinct. */
    int count(String field, boolean distinct);
}
