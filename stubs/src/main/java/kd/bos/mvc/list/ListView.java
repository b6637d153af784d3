// Stand-in for the platform: the view of a list over the rows of a bill entity. Its plug-ins hear
// the list toolbar; "filter" runs setFilter and logs the rows the filters let through.
package kd.bos.mvc.list;

import java.util.List;

import host.Run;
import host.Values;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

public class ListView extends FormView implements IListView {
    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    public ListView(FormShowParameter showParameter) {
        super(showParameter);
    }

    @Override
    public void addPlugin(IFormPlugin plugin) {
        super.addPlugin(plugin);
        if (plugin instanceof AbstractListPlugin) {
            addItemClickListener("toolbarap", (AbstractListPlugin) plugin);
        }
    }

    /** A list opens without data events: preOpenForm, initialize, registerListener, beforeBindData, afterBindData. */
    @Override
    protected void loadData() {
        model.createNewData();
    }

    @Override
    public String getBillFormId() {
        String billFormId = showParameter instanceof ListShowParameter ? ((ListShowParameter) showParameter).getBillFormId() : null;
        return billFormId == null ? meta.entity() : billFormId;
    }

    /** Selects the rows with these pks; name and number come from the stored rows. */
    public void select(List<Object> pks) {
        selectedRows = new ListSelectedRowCollection();
        for (Object pk : pks) {
            DynamicObject row = Run.store.find(getBillFormId(), pk);
            ListSelectedRow selected = new ListSelectedRow(row == null ? pk : row.getPkValue());
            if (row != null) {
                selected.setName(row.getString("name"));
                selected.setNumber(row.getString("number"));
            }
            selected.setRowKey(selectedRows.size());
            selectedRows.add(selected);
        }
    }

    /** Runs setFilter on the list's plug-ins and logs the filters and the rows they let through. */
    public List<DynamicObject> filter() {
        SetFilterEvent e = new SetFilterEvent(this);
        if (showParameter instanceof ListShowParameter) {
            e.getQFilters().addAll(((ListShowParameter) showParameter).getListFilterParameter().getQFilters());
        }
        fire(p -> {
            if (p instanceof AbstractListPlugin) {
                ((AbstractListPlugin) p).setFilter(e);
            }
        });
        log("filter " + e.getQFilters() + (e.getOrderBy() == null ? "" : " order by " + e.getOrderBy()));
        List<DynamicObject> rows = Run.store.select(getBillFormId(), e.getQFilters().toArray(new QFilter[0]), e.getOrderBy());
        rows.forEach(row -> log("row " + Values.show(row)));
        return rows;
    }

    @Override
    protected DynamicObject[] operationData() {
        return selectedRows.stream().map(r -> Run.store.find(getBillFormId(), r.getPrimaryKeyValue()))
                .filter(java.util.Objects::nonNull).map(Values::copy).toArray(DynamicObject[]::new);
    }

    @Override
    protected void perform(String operateKey, OperationResult result) {
        if ("delete".equals(operateKey)) {
            for (ListSelectedRow row : selectedRows) {
                if (Run.store.delete(getBillFormId(), row.getPrimaryKeyValue())) {
                    result.getSuccessPkIds().add(row.getPrimaryKeyValue());
                }
            }
        }
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    @Override
    public Object getFocusRowPkId() {
        return selectedRows.isEmpty() ? null : selectedRows.get(0).getPrimaryKeyValue();
    }

    @Override
    public void refresh() {
        log("refresh");
    }

    @Override
    public void clearSelection() {
        selectedRows = new ListSelectedRowCollection();
        log("clearSelection");
    }
}
