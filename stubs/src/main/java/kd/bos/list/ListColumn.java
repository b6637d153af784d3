// Stand-in for the platform: a field column of a list.
package kd.bos.list;

public class ListColumn implements IListColumn {
    private String key;
    private boolean fixed;

    @Override
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String getListFieldKey() {
        return key;
    }

    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }
}
