/*
 * Each constant converts one trimmed text value to a typed value. handleQFilter applies one
 * constant to a filter in place, converting either the single value or every element of a
 * collection value. The report can then compare typed values instead of text.
 */
package kd.sihc.soebs.formplugin.web.cadre.report;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * Converts the text values of a report's head filter to the type of the field it compares.
 */
public enum QFilterHandlerEnum {
    NUMBER {
        @Override
        Object convert(String value) {
            // Text that is not an int throws NumberFormatException, which stops the filter
            // handling.
            return Integer.valueOf(value);
        }
    },
    DATE {
        @Override
        Object convert(String value) {
            try {
                return HRDateTimeUtils.parseDate(value);
            } catch (ParseException e) {
                // The ParseException is wrapped in an unchecked exception so that convert declares
                // no checked exception.
                throw new IllegalArgumentException(e);
            }
        }
    },
    DECIMAL {
        @Override
        Object convert(String value) {
            return new BigDecimal(value);
        }
    };

    abstract Object convert(String value);

    private Object convertValue(Object value) {
        // Values that are not strings, such as numbers that are already typed or null, pass
        // through unchanged.
        return value instanceof String ? convert(((String) value).trim()) : value;
    }

    /**
     * Replaces the filter's value, or each of its values, by the converted one.
     */
    public static void handleQFilter(QFilterHandlerEnum type, QFilter filter) {
        Object value = filter.getValue();
        if (value instanceof Collection) {
            // Example with NUMBER: a value [" 3", 5] is replaced by a new list [3, 5]. The filter
            // is given the new list instead of the original collection.
            List<Object> values = new ArrayList<>();
            ((Collection<?>) value).forEach(item -> values.add(type.convertValue(item)));
            filter.__setValue(values);
        } else {
            filter.__setValue(type.convertValue(value));
        }
    }
}
