// Stand-in for the platform: the type of a data set field.
package kd.bos.algo;

public final class DataType {
    public static final DataType LongType = new DataType("Long");
    public static final DataType IntegerType = new DataType("Integer");
    public static final DataType StringType = new DataType("String");
    public static final DataType DateType = new DataType("Date");
    public static final DataType BigDecimalType = new DataType("BigDecimal");
    public static final DataType BooleanType = new DataType("Boolean");

    private final String name;

    private DataType(String name) {
        this.name = name;
    }

    /** The type of a Java value as a data set keeps it (a null value is taken as a string). */
    public static DataType of(Object value) {
        if (value instanceof Long) {
            return LongType;
        }
        if (value instanceof Integer) {
            return IntegerType;
        }
        if (value instanceof java.util.Date) {
            return DateType;
        }
        if (value instanceof java.math.BigDecimal) {
            return BigDecimalType;
        }
        if (value instanceof Boolean) {
            return BooleanType;
        }
        return StringType;
    }

    @Override
    public String toString() {
        return name;
    }
}
