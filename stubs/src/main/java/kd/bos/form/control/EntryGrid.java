// Stand-in for the platform: the grid showing an entry; its selected rows are set by the run.
package kd.bos.form.control;

import java.util.Arrays;

public class EntryGrid extends Control {
    private int[] selectRows = new int[0];

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    public void hideOperateItems(String operationColumn, int row, java.util.List<String> items) {
        log("hideOperateItems " + operationColumn + " row " + row + " " + items);
    }

    public void selectRows(int... rows) {
        selectRows = rows.clone();
        log("selectRows " + Arrays.toString(rows));
    }

    public void selectRows(int[] rows, int focusRow) {
        selectRows = rows.clone();
        log("selectRows " + Arrays.toString(rows) + " focus " + focusRow);
    }

    /** The rows of the grid's entry, in order. */
    public EntryData getEntryData() {
        return new EntryData(getView().getModel().getEntryEntity(getKey()).toArray(new kd.bos.dataentity.entity.DynamicObject[0]));
    }
}
