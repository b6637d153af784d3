// Stand-in for the platform: the data model of a form, over one data object.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;

public interface IDataModel {
    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    MainEntityType getDataEntityType();

    void createNewData();

    Object getValue(String name);

    Object getValue(String name, int row);

    void setValue(String name, Object value);

    void setValue(String name, Object value, int row);

    DynamicObjectCollection getEntryEntity(String entry);

    DynamicObject getEntryRowEntity(String entry, int row);

    int getEntryRowCount(String entry);

    int createNewEntryRow(String entry);

    int createNewEntryRow(String entry, int row, DynamicObject data);

    int insertEntryRow(String entry, int row);

    int[] batchCreateNewEntryRow(String entry, int count);

    int[] batchCreateNewEntryRow(String entry, TableValueSetter setter);

    void deleteEntryRow(String entry, int row);

    void deleteEntryRows(String entry, int[] rows);

    void deleteEntryData(String entry);

    void moveEntryRowsUp(String entry, int[] rows);

    void moveEntryRowsDown(String entry, int[] rows);

    int getEntryCurrentRowIndex(String entry);

    void setEntryCurrentRowIndex(String entry, int row);

    boolean getDataChanged();

    void setDataChanged(boolean changed);

    String getChangeDesc();

    void beginInit();

    void endInit();

    /** Takes in rows changed in place (no effect here: the model holds the rows themselves). */
    default void updateEntryCache(kd.bos.dataentity.entity.DynamicObjectCollection rows) {
    }

    kd.bos.dataentity.metadata.IDataEntityProperty getProperty(String name);

    /**
     * Has an empty body in this stub; the platform's model writes its current data to the page
     * cache here, which this stub never does.
     */
    default void updateCache() {
    }
    /** Sets a field of a row of a sub-entry, under this row of its parent entry. */
    void setValue(String name, Object value, int row, int parentRow);
}
