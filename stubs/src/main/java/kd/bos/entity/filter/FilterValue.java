// Stand-in for the platform: a value of a filter condition.
package kd.bos.entity.filter;

public class FilterValue {
    private final Object value;

    public FilterValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
