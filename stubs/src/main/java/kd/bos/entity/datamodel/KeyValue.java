// Stand-in for the platform: a key with its value (an export column's field key and caption).
package kd.bos.entity.datamodel;

public class KeyValue {
    public String key;
    public Object value;

    public KeyValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
