// Stand-in for the platform: formats one cell of a list; its source is the column.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;

public class PackageDataEvent extends EventObject {
    private final DynamicObject rowData;
    private Object formatValue;

    public PackageDataEvent(Object column, DynamicObject rowData, Object formatValue) {
        super(column);
        this.rowData = rowData;
        this.formatValue = formatValue;
    }

    public DynamicObject getRowData() {
        return rowData;
    }

    public Object getFormatValue() {
        return formatValue;
    }

    public void setFormatValue(Object formatValue) {
        this.formatValue = formatValue;
    }

    private final java.util.List<String> noLinkKey = new java.util.ArrayList<>();

    /** The fields of the row whose link is not shown. */
    public java.util.List<String> getNoLinkKey() {
        return noLinkKey;
    }

    /** The key of the cell's column. */
    public String getColKey() {
        return getSource() instanceof kd.bos.entity.list.column.AbstractColumnDesc ? ((kd.bos.entity.list.column.AbstractColumnDesc) getSource()).getKey() : null;
    }
}
