// Stand-in for the platform: an item (field) of an entity's metadata.
package kd.bos.metadata.entity;

public class EntityItem<T> extends kd.bos.metadata.AbstractElement {
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
