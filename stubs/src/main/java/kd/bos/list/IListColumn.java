// Stand-in for the platform: a column of a list, known by its key.
package kd.bos.list;

public interface IListColumn extends IListColumnConfig {
    String getKey();

    default String getListFieldKey() {
        return getKey();
    }

    default void setFixed(boolean fixed) {
    }

    void setVisible(int visible);

    void setCaption(kd.bos.dataentity.entity.LocaleString caption);
}
