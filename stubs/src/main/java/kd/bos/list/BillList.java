// Stand-in for the platform: the grid of a list form; its selection is the list view's.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;

public class BillList extends Control {
    public ListSelectedRowCollection getSelectedRows() {
        return ((IListView) view).getSelectedRows();
    }

    /** The number of rows the list's bill holds. */
    public int queryBillDataCount() {
        return host.Run.store.rows(((IListView) view).getBillFormId()).size();
    }

    /** The rows the list shows (its filter applied), from start, at most count. */
    public kd.bos.entity.list.QueryResult queryBatchData(boolean all, int start, int count) {
        java.util.List<kd.bos.dataentity.entity.DynamicObject> rows = ((kd.bos.mvc.list.ListView) view).filter();
        kd.bos.dataentity.entity.DynamicObjectCollection batch = new kd.bos.dataentity.entity.DynamicObjectCollection(
                host.Run.store.type(((IListView) view).getBillFormId()), null);
        batch.addAll(rows.subList(Math.min(start, rows.size()), Math.min(start + count, rows.size())));
        return new kd.bos.entity.list.QueryResult(batch);
    }
}
