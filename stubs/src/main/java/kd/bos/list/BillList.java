// Stand-in for the platform: the grid of a list form; its selection is the list view's.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;

public class BillList extends Control {
    public ListSelectedRowCollection getSelectedRows() {
        return ((IListView) view).getSelectedRows();
    }

    public void addListRowClickListener(kd.bos.form.control.events.RowClickEventListener listener) {
    }

    public void addRowClickListener(kd.bos.form.control.events.RowClickEventListener listener) {
    }

    public void addItemClickListener(kd.bos.form.control.events.ItemClickListener listener) {
        ((kd.bos.mvc.form.FormView) view).addItemClickListener(key, listener);
    }
}
