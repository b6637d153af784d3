// Stand-in for the platform: a column of a list, known by its key.
package kd.bos.list;

public interface IListColumn extends IListColumnConfig {
    String getKey();

    void setVisible(int visible);

    default String getListFieldKey() {
        return getKey();
    }

    default void setFixed(boolean fixed) {
    }

    void setCaption(kd.bos.dataentity.entity.LocaleString caption);
}
