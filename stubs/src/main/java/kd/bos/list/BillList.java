// Stand-in for the platform: the grid of a list form; its selection is the list view's.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;

public class BillList extends Control {
    public ListSelectedRowCollection getSelectedRows() {
        return ((IListView) view).getSelectedRows();
    }

    /**
     * Both row-click listener methods drop the listener in this stub, so no row click reaches it;
     * the platform's list registers it.
     */
    public void addListRowClickListener(kd.bos.form.control.events.RowClickEventListener listener) {
    }

    public void addRowClickListener(kd.bos.form.control.events.RowClickEventListener listener) {
    }

    public void addItemClickListener(kd.bos.form.control.events.ItemClickListener listener) {
        ((kd.bos.mvc.form.FormView) view).addItemClickListener(key, listener);
    }

    /** The list's rows (its filter) from start, at most count of them. */
    public kd.bos.entity.list.QueryResult queryBatchData(boolean all, int start, int count) {
        java.util.List<kd.bos.dataentity.entity.DynamicObject> rows = ((kd.bos.mvc.list.ListView) view).filter();
        kd.bos.dataentity.entity.DynamicObjectCollection page = new kd.bos.dataentity.entity.DynamicObjectCollection(
                host.Run.store.type(((kd.bos.mvc.list.ListView) view).getBillFormId()), null);
        page.addAll(rows.subList(Math.min(start, rows.size()), Math.min(start + count, rows.size())));
        return new kd.bos.entity.list.QueryResult(page);
    }

    public int queryBillDataCount() {
        return ((kd.bos.mvc.list.ListView) view).filter().size();
    }
}
