// Stand-in for the platform: the view of a list, as plug-ins see it.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {
    ListSelectedRowCollection getSelectedRows();

    String getBillFormId();

    Object getFocusRowPkId();

    void refresh();

    void clearSelection();

    kd.bos.entity.filter.ControlFilters getControlFilters();

    ITreeListView getTreeListView();

    kd.bos.entity.datamodel.ListSelectedRow getCurrentSelectedRowInfo();
}
