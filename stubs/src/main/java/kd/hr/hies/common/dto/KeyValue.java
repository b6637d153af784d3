// Stand-in for the platform: a column of an import template: field key, header text, formats, order.
package kd.hr.hies.common.dto;

public class KeyValue {
    private final String key;
    private final String value;
    private final Object[] formats;
    private final int index;

    public KeyValue(String key, String value, Object[] formats, int index) {
        this.key = key;
        this.value = value;
        this.formats = formats;
        this.index = index;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public Object[] getFormats() {
        return formats;
    }

    public int getIndex() {
        return index;
    }
}
