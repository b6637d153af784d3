// Stand-in for the platform: the grid showing an entry; its selected rows are set by the run.
package kd.bos.form.control;

import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;

import java.util.Arrays;

public class EntryGrid extends Control {
    private int[] selectRows = new int[0];
    private final java.util.List<RowClickEventListener> rowClickListeners = new java.util.ArrayList<>();

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    public void hideOperateItems(String operationColumn, int row, java.util.List<String> items) {
        log("hideOperateItems " + operationColumn + " row " + row + " " + items);
    }

    public void selectRows(int... rows) {
        selectRows = rows.clone();
        if (rows.length > 0) {
            view.getModel().setEntryCurrentRowIndex(key, rows[0]);
        }
        log("selectRows " + Arrays.toString(rows));
    }

    public void selectRows(int[] rows, int focusRow) {
        selectRows = rows.clone();
        log("selectRows " + Arrays.toString(rows) + " focus " + focusRow);
    }

    public void setColumnProperty(String column, String property, Object value) {
        // Only writes the setting to the view's log and changes nothing in the grid, whereas the
        // platform applies the property to the grid's column.
        log("setColumnProperty " + column + "." + property + "=" + value);
    }

    public void addRowClickListener(RowClickEventListener listener) {
        if (!rowClickListeners.contains(listener)) {
            rowClickListeners.add(listener);
        }
    }

    /** A click on a row: it becomes the selected row, then the row click listeners hear of it. */
    public void rowClick(int row) {
        selectRows(row);
        RowClickEvent e = new RowClickEvent(this, row);
        new java.util.ArrayList<>(rowClickListeners).forEach(l -> l.entryRowClick(e));
    }

    /** The rows of the grid's entry, in order. */
    public EntryData getEntryData() {
        return new EntryData(getView().getModel().getEntryEntity(getKey()).toArray(new kd.bos.dataentity.entity.DynamicObject[0]));
    }

    /** The entry this grid shows: its key. */
    public String getEntryKey() {
        return key;
    }

    private final java.util.List<kd.bos.form.events.HyperLinkClickListener> hyperLinkListeners = new java.util.ArrayList<>();
    private final java.util.List<java.util.function.Consumer<kd.bos.entity.datamodel.events.PackageDataEvent>> packageDataListeners = new java.util.ArrayList<>();

    public void addHyperClickListener(kd.bos.form.events.HyperLinkClickListener listener) {
        hyperLinkListeners.add(listener);
    }

    /** A click on the link of a row's cell: the row is selected, then the listeners hear the click. */
    public void hyperLinkClick(String fieldName, int row) {
        selectRows(row);
        kd.bos.form.events.HyperLinkClickEvent e = new kd.bos.form.events.HyperLinkClickEvent(this, fieldName, row);
        hyperLinkListeners.forEach(l -> l.hyperLinkClick(e));
    }

    public void addPackageDataListener(java.util.function.Consumer<kd.bos.entity.datamodel.events.PackageDataEvent> listener) {
        packageDataListeners.add(listener);
        log("packageDataListener");
    }

    public void setMustInput(String fieldKey, boolean mustInput) {
        log("mustInput " + fieldKey + "=" + mustInput);
    }
}
