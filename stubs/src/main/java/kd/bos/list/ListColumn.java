// Stand-in for the platform: a field column of a list.
package kd.bos.list;

public class ListColumn extends kd.bos.form.control.Control implements IListColumn {
    private String key;
    private boolean fixed;

    @Override
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    private int visible = 1;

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

    /** Logged, since a hidden column is what a plug-in asks of it. */
    @Override
    public void setVisible(int visible) {
        this.visible = visible;
        host.Run.log("column " + key + " visible " + visible);
    }

    public int getVisible() {
        return visible;
    }

    public String getFieldKey() {
        return key;
    }

    /** Logged, as the caption a plug-in gives the column. */
    @Override
    public void setCaption(kd.bos.dataentity.entity.LocaleString caption) {
        // This stub keeps no caption, while the platform's column shows the caption it is given.
        host.Run.log("column " + key + " caption " + caption);
    }
}
