// Stand-in for the platform: a field column of a list.
package kd.bos.list;

public class ListColumn implements IListColumn {
    private String key;

    @Override
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
