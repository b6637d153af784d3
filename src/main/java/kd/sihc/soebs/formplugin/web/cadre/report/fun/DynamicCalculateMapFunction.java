/*
 * A map step run on each report row. The constructor clones the incoming field list and retypes
 * age as an integer. map copies every value by position and then overwrites age when the param map
 * has an age entry, whose value is the reference date.
 */
package kd.sihc.soebs.formplugin.web.cadre.report.fun;

import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.Date;
import java.util.Map;

import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

/**
 * Works out a report's calculated columns for each row. "age": full years from birthday to the date in
 * the param map (empty without a birthday).
 */
public class DynamicCalculateMapFunction extends MapFunction {
    private static final String AGE = "age";
    private static final String BIRTHDAY = "birthday";

    private final RowMeta rowMeta;
    private final Map<String, Object> paramMap;

    public DynamicCalculateMapFunction(RowMeta rowMeta, Map<String, Object> paramMap) {
        Field[] fields = rowMeta.getFields().clone();
        int ageIndex = rowMeta.getFieldIndex(AGE);
        if (ageIndex >= 0) {
            fields[ageIndex] = new Field(AGE, DataType.IntegerType);
        }
        this.rowMeta = new RowMeta(fields);
        this.paramMap = paramMap;
    }

    @Override
    public Object[] map(Row row) {
        Object[] values = new Object[rowMeta.getFieldCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = row.get(i);
        }
        int ageIndex = rowMeta.getFieldIndex(AGE);
        // Without an age key in paramMap, the age column keeps whatever value the row held.
        if (ageIndex >= 0 && paramMap.containsKey(AGE)) {
            // The cast requires the age entry to be a Date.
            values[ageIndex] = age(row.getDate(BIRTHDAY), (Date) paramMap.get(AGE));
        }
        return values;
    }

    private static Integer age(Date birthday, Date date) {
        if (birthday == null || date == null) {
            return null;
        }
        // Only whole years count: a birthday one day short of 44 years before the reference date
        // gives 43.
        return Period.between(toLocalDate(birthday), toLocalDate(date)).getYears();
    }

    private static LocalDate toLocalDate(Date date) {
        // Both dates are converted in the server's default zone, so the day boundary follows that
        // zone.
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    @Override
    public RowMeta getResultRowMeta() {
        return rowMeta;
    }
}
