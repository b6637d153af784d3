// Stand-in for the platform: fired before a list builds its columns; plug-ins may drop some.
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.list.IListColumn;

public class BeforeCreateListColumnsArgs extends EventObject {
    private final List<IListColumn> listColumns;

    public BeforeCreateListColumnsArgs(Object source, List<IListColumn> listColumns) {
        super(source);
        this.listColumns = listColumns;
    }

    public List<IListColumn> getListColumns() {
        return listColumns;
    }

    public IListColumn getListColumn(String listFieldKey) {
        return listColumns.stream().filter(column -> listFieldKey.equals(column.getListFieldKey())).findFirst().orElse(null);
    }
}
