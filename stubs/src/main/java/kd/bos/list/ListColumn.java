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

    /** Where the column shows: 0 nowhere, other values on the list; logged by the list. */
    @Override
    public void setVisible(int visible) {
        host.Run.log("column " + key + " visible " + visible);
    }
}
