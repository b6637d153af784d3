/*
 * Copies every row of a source data set into a new data set whose metadata lists the named field
 * as text. The field is appended at the end when it is absent and retyped in place when it is
 * present. rowMeta and rows each work from the same source meta, so they agree on where the field
 * sits.
 */
package kd.sihc.soebs.formplugin.web.cadre.report.dataset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.dataset.AbstractDataSet;

/**
 * A report's rows with a field that is not stored but worked out later (such as job.information): the
 * field is added as an empty text field, or emptied where the query gave it.
 */
public class NotDBFieldDataSet extends AbstractDataSet {

    public NotDBFieldDataSet(AbstractDataSet dataSet, String fieldName) {
        super(rowMeta(dataSet.getRowMeta(), fieldName), rows(dataSet, fieldName));
    }

    private static RowMeta rowMeta(RowMeta rowMeta, String fieldName) {
        List<Field> fields = new ArrayList<>(Arrays.asList(rowMeta.getFields()));
        // A negative index means the field is missing, which selects appending.
        int index = rowMeta.getFieldIndex(fieldName);
        if (index < 0) {
            fields.add(new Field(fieldName, DataType.StringType));
        } else {
            fields.set(index, new Field(fieldName, DataType.StringType));
        }
        return new RowMeta(fields.toArray(new Field[0]));
    }

    private static List<Object[]> rows(AbstractDataSet dataSet, String fieldName) {
        int index = dataSet.getRowMeta().getFieldIndex(fieldName);
        int count = dataSet.getRowMeta().getFieldCount();
        List<Object[]> rows = new ArrayList<>();
        // The whole source is read here, while the constructor's super arguments are evaluated.
        for (Row row : dataSet) {
            // Example: 5 source fields without the named one give 6-slot arrays whose last slot
            // stays null. With the field at index 2, the arrays have 5 slots and slot 2 is null.
            Object[] values = new Object[index < 0 ? count + 1 : count];
            for (int i = 0; i < count; i++) {
                values[i] = i == index ? null : row.get(i);
            }
            rows.add(values);
        }
        return rows;
    }
}
