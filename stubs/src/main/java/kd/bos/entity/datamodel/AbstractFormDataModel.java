// Stand-in for the platform: the data model of a form over one DynamicObject; it logs values set and
// fires propertyChanged (outside beginInit/endInit) when a value changes.
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import host.Run;
import host.Values;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.mvc.form.FormView;

public class AbstractFormDataModel implements IDataModel {
    private final FormView view;
    private DynamicObject dataEntity;
    private int initDepth;
    private boolean dataChanged;
    private final StringBuilder changeDesc = new StringBuilder();
    private String lastEntry;
    private final Map<String, Integer> currentRows = new HashMap<>();

    public AbstractFormDataModel(FormView view) {
        this.view = view;
    }

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        // includeEntry is ignored in this stub, so both getDataEntity forms return the same
        // object. On the platform, passing true makes the model load any entry rows it has not
        // loaded yet.
        return dataEntity;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return Run.store.type(view.getMeta().entity());
    }

    @Override
    public void createNewData() {
        dataEntity = new DynamicObject(getDataEntityType());
        // The metadata's default values fill new data; each counts as a change of its property.
        view.getMeta().defaults().forEach((name, value) -> {
            dataEntity.set(name, Values.fromJson(value, name));
            dataEntity.getDataEntityState().setBizChanged(new DynamicProperty(name), true);
        });
    }

    @Override
    public Object getValue(String name) {
        if (dataEntity == null) {
            // Read before the data is loaded (registerListener): the model holds new data.
            createNewData();
        }
        Object value = dataEntity.get(name);
        if (view.getMeta().isLocale(name) && !(value instanceof ILocaleString)) {
            return new OrmLocaleValue(value == null ? "" : value.toString());
        }
        return value;
    }

    @Override
    public Object getValue(String name, int row) {
        DynamicObject entryRow = row(entryOf(name), row);
        return entryRow == null ? null : entryRow.get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        String entry = view.getMeta().entryOf(name);
        if (entry != null) {
            // a field of an entry (in the metadata) is set on the entry's current row
            setValue(name, value, getEntryCurrentRowIndex(entry));
            return;
        }
        change(name, dataEntity, value, -1);
    }

    @Override
    public void setValue(String name, Object value, int row) {
        String entry = entryOf(name);
        DynamicObject entryRow = row(entry, row);
        if (entryRow == null) {
            throw new IndexOutOfBoundsException(entry + " has no row " + row);
        }
        change(name, entryRow, value, row);
    }

    private void change(String name, DynamicObject target, Object value, int row) {
        value = basedata(name, value);
        Object old = target.get(name);
        target.set(name, fieldValue(name, value));
        view.log("setValue " + name + (row < 0 ? "" : "[" + row + "]") + "=" + Values.show(value));
        if (initDepth > 0 || Objects.equals(old, value)) {
            return;
        }
        dataChanged = true;
        target.getDataEntityState().setBizChanged(new DynamicProperty(name), true);
        changeDesc.append(changeDesc.length() == 0 ? "" : ",").append(name);
        view.firePropertyChanged(new PropertyChangedArgs(new DynamicProperty(name),
                new ChangeData[]{new ChangeData(Math.max(row, 0), target, old, value)}));
    }

    /** A multilingual field's value written as an object is its texts. On a form whose metadata says
     * "basedataById": true, a base-data field it names ("basedata": {"field": "entity"}) set by its id (a number
     * or digits) holds a reference to that row, as the platform's model does. */
    private Object basedata(String name, Object value) {
        if (view.getMeta().isLocale(name) && (value instanceof DynamicObject || value instanceof Map && !(value instanceof LocaleString))) {
            // a multilingual value written as {"zh_CN": "..."}: language -> text
            LocaleString locale = new LocaleString();
            Map<?, ?> texts = value instanceof DynamicObject ? ((DynamicObject) value).values() : (Map<?, ?>) value;
            texts.forEach((k, v) -> locale.put(String.valueOf(k), v == null ? null : v.toString()));
            return locale;
        }
        com.alibaba.fastjson.JSONObject basedata = view.getMeta().json().getBooleanValue("basedataById") ? view.getMeta().json().getJSONObject("basedata") : null;
        boolean id = value instanceof Number || value instanceof String && ((String) value).matches("\\d+");
        if (basedata == null || !basedata.containsKey(name) || !id) {
            return value;
        }
        DynamicObject ref = new DynamicObject(Run.store.type(basedata.getString(name)));
        ref.set("id", Long.parseLong(value.toString()));
        ref.markReference();
        return ref;
    }

    /** The entry of a field: the metadata's, else one whose rows hold it, else the last entry used. */
    private String entryOf(String field) {
        String entry = view.getMeta().entryOf(field);
        if (entry != null) {
            return entry;
        }
        String only = null;
        int entries = 0;
        for (Map.Entry<String, Object> e : dataEntity.values().entrySet()) {
            if (e.getValue() instanceof DynamicObjectCollection) {
                entries++;
                only = e.getKey();
                if (((DynamicObjectCollection) e.getValue()).getDynamicObjectType().getProperty(field) != null) {
                    return e.getKey();
                }
            }
        }
        return lastEntry != null ? lastEntry : entries == 1 ? only : null;
    }

    private DynamicObject row(String entry, int row) {
        DynamicObjectCollection rows = getEntryEntity(entry);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entry) {
        String parent = view.getMeta().parentEntryOf(entry);
        DynamicObjectCollection rows;
        if (parent != null) {
            // a sub-entry: the rows under the current row of its parent entry
            DynamicObjectCollection parentRows = getEntryEntity(parent);
            int parentRow = getEntryCurrentRowIndex(parent);
            rows = parentRow >= 0 && parentRow < parentRows.size() ? parentRows.get(parentRow).getDynamicObjectCollection(entry)
                    : new DynamicObjectCollection(new DynamicObjectType(entry), null);
        } else {
            rows = dataEntity.getDynamicObjectCollection(entry);
        }
        // the entry's sub-entries ("subentries": {"subentry": "entry"}) are sub-entry properties of its rows
        com.alibaba.fastjson.JSONObject subEntries = view.getMeta().json().getJSONObject("subentries");
        if (subEntries != null) {
            for (String sub : subEntries.keySet()) {
                if (entry.equals(subEntries.getString(sub))
                        && !(rows.getDynamicObjectType().getProperty(sub) instanceof kd.bos.entity.property.SubEntryProp)) {
                    rows.getDynamicObjectType().addProperty(new kd.bos.entity.property.SubEntryProp(sub));
                }
            }
        }
        lastEntry = entry;
        return rows;
    }

    @Override
    public DynamicObject getEntryRowEntity(String entry, int row) {
        return row(entry, row);
    }

    @Override
    public int getEntryRowCount(String entry) {
        return getEntryEntity(entry).size();
    }

    @Override
    public int createNewEntryRow(String entry) {
        return insertEntryRow(entry, getEntryRowCount(entry));
    }

    @Override
    public int insertEntryRow(String entry, int row) {
        DynamicObjectCollection rows = getEntryEntity(entry);
        // The new row gets no default values here, and no row-added event goes to listeners. The
        // platform's model fills in the entry fields' defaults and notifies its listeners of the
        // added row.
        rows.add(row, new DynamicObject(rows.getDynamicObjectType()));
        renumber(rows);
        view.log("newEntryRow " + entry + "[" + row + "]");
        return row;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entry, int count) {
        int[] rows = new int[count];
        for (int i = 0; i < count; i++) {
            rows[i] = createNewEntryRow(entry);
        }
        return rows;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entry, TableValueSetter setter) {
        int[] rows = batchCreateNewEntryRow(entry, setter.getCount());
        beginInit();
        for (int i = 0; i < rows.length; i++) {
            for (Map.Entry<String, Object> value : setter.getRow(i).entrySet()) {
                Object ref = basedata(value.getKey(), value.getValue());
                row(entry, rows[i]).set(value.getKey(), fieldValue(value.getKey(), ref));
                view.log("setValue " + value.getKey() + "[" + rows[i] + "]=" + Values.show(ref));
            }
        }
        endInit();
        return rows;
    }

    @Override
    public void deleteEntryRow(String entry, int row) {
        deleteEntryRows(entry, new int[]{row});
    }

    @Override
    public void deleteEntryRows(String entry, int[] rows) {
        DynamicObjectCollection entryRows = getEntryEntity(entry);
        int[] sorted = rows.clone();
        java.util.Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            // No delete-row events are raised in this stub. The platform's model notifies its
            // listeners before and after it deletes entry rows.
            entryRows.remove(sorted[i]);
        }
        renumber(entryRows);
        view.log("deleteEntryRows " + entry + " " + java.util.Arrays.toString(sorted));
    }

    @Override
    public void deleteEntryData(String entry) {
        getEntryEntity(entry).clear();
        view.log("deleteEntryData " + entry);
    }

    @Override
    public void moveEntryRowsUp(String entry, int[] rows) {
        move(entry, rows, -1);
    }

    @Override
    public void moveEntryRowsDown(String entry, int[] rows) {
        move(entry, rows, 1);
    }

    private void move(String entry, int[] rows, int step) {
        DynamicObjectCollection entryRows = getEntryEntity(entry);
        int[] sorted = rows.clone();
        java.util.Arrays.sort(sorted);
        for (int i = 0; i < sorted.length; i++) {
            int from = sorted[step < 0 ? i : sorted.length - 1 - i];
            int to = from + step;
            if (to >= 0 && to < entryRows.size()) {
                entryRows.add(to, entryRows.remove(from));
            }
        }
        renumber(entryRows);
        view.log("moveEntryRows " + entry + " " + java.util.Arrays.toString(sorted) + (step < 0 ? " up" : " down"));
        // the grid's selection moves with the rows it selected
        kd.bos.form.control.Control grid = view.getControl(entry);
        if (grid instanceof kd.bos.form.control.EntryGrid) {
            int[] selected = ((kd.bos.form.control.EntryGrid) grid).getSelectRows();
            java.util.Arrays.sort(selected);
            if (selected.length > 0 && java.util.Arrays.equals(selected, sorted)) {
                ((kd.bos.form.control.EntryGrid) grid).selectRows(java.util.Arrays.stream(sorted)
                        .map(r -> r + step >= 0 && r + step < entryRows.size() ? r + step : r).toArray());
            }
        }
    }

    private static void renumber(DynamicObjectCollection rows) {
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).set("seq", i + 1);
        }
    }

    @Override
    public int getEntryCurrentRowIndex(String entry) {
        return currentRows.getOrDefault(entry, 0);
    }

    @Override
    public void setEntryCurrentRowIndex(String entry, int row) {
        currentRows.put(entry, row);
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
        if (!changed) {
            changeDesc.setLength(0);
            if (dataEntity != null) {
                dataEntity.getDataEntityState().clearBizChanged();
            }
        }
    }

    @Override
    public String getChangeDesc() {
        return changeDesc.toString();
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        initDepth = Math.max(0, initDepth - 1);
    }

    /** The model keeps the entry's rows themselves: nothing more to cache; logged. */
    @Override
    public void updateEntryCache(DynamicObjectCollection rows) {
        view.log("updateEntryCache " + rows.size() + " rows");
    }

    /** A field's property: every field of the stand-in is a plain field property. */
    @Override
    public kd.bos.dataentity.metadata.IDataEntityProperty getProperty(String name) {
        // On the platform, the name gives the property its entity type declares, such as a
        // base-data property, and not always a plain field property.
        return new kd.bos.entity.property.FieldProp(name);
    }

    @Override
    public void setValue(String name, Object value, int row, int parentRow) {
        String parent = view.getMeta().parentEntryOf(entryOf(name));
        int current = getEntryCurrentRowIndex(parent);
        setEntryCurrentRowIndex(parent, parentRow);
        setValue(name, value, row);
        setEntryCurrentRowIndex(parent, current);
    }

    @Override
    public int createNewEntryRow(String entry, int row, DynamicObject data) {
        insertEntryRow(entry, row);
        if (data != null) {
            data.values().forEach((k, v) -> row(entry, row).set(k, v));
        }
        return row;
    }

    /** The value a field holds: a date field (in the metadata's "items") set with its text holds the date; an
     * array of ids set on a multi-select field holds one row per id (fbasedataid). */
    private Object fieldValue(String name, Object value) {
        if (value instanceof Object[]) {
            DynamicObjectCollection rows = new DynamicObjectCollection(new kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType(name), null);
            for (Object id : (Object[]) value) {
                DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
                row.set("fbasedataid", id);
                rows.add(row);
            }
            return rows;
        }
        com.alibaba.fastjson.JSONObject items = view.getMeta().json().getJSONObject("items");
        if (items != null && "DateField".equals(items.getString(name)) && value instanceof String) {
            return Values.toDate(value);
        }
        return value;
    }
}
