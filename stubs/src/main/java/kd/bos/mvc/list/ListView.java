// Stand-in for the platform: the view of a list over the rows of a bill entity. Its plug-ins hear
// the list toolbar; "filter" runs setFilter and logs the rows the filters let through. A list
// operation that the entity's metadata gives an operation plug-in runs through it; else delete,
// enable and disable act on the selected rows in the store.
package kd.bos.mvc.list;

import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.form.operatecol.OperationColItem;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import host.Run;
import host.Values;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListColumn;
import kd.bos.list.ListOperationColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

public class ListView extends FormView implements IListView {
    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private List<QFilter> treeFilters = new ArrayList<>();
    /** The rows the latest "filter" showed. */
    private List<DynamicObject> shown;

    public ListView(FormShowParameter showParameter) {
        super(showParameter);
        if (showParameter instanceof ListShowParameter && ((ListShowParameter) showParameter).isLookUp()) {
            // The OK button of a lookup list returns its selected rows to the opener and closes it.
            addClickListener("btnok", new ClickListener() {
                @Override
                public void click(EventObject e) {
                    returnDataToParent(getSelectedRows());
                    close();
                }
            });
        }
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
        createListColumns();
    }

    /** Builds the columns the metadata names; the plug-ins may drop some first. */
    private void createListColumns() {
        Map<String, Boolean> keys = meta.columns();
        if (keys.isEmpty()) {
            return;
        }
        List<IListColumn> columns = new ArrayList<>();
        keys.forEach((key, operation) -> {
            ListColumn column = operation ? new ListOperationColumn() : new ListColumn();
            column.setKey(key);
            columns.add(column);
        });
        BeforeCreateListColumnsArgs e = new BeforeCreateListColumnsArgs(this, columns);
        fireList(p -> p.beforeCreateListColumns(e));
        log("columns " + columns.stream().map(IListColumn::getKey).collect(Collectors.toList()));
        columns.stream().filter(c -> ((ListColumn) c).isFixed()).forEach(c -> log("column " + c.getKey() + " fixed"));
    }

    @Override
    public String getBillFormId() {
        String billFormId = showParameter instanceof ListShowParameter ? ((ListShowParameter) showParameter).getBillFormId() : null;
        return billFormId == null ? meta.entity() : billFormId;
    }

    /** The metadata of the bill form the list shows. */
    private host.FormMeta billMeta() {
        return new host.FormMeta(getBillFormId());
    }

    /** The entity whose rows the list shows: the one its bill form's metadata names. */
    private String billEntity() {
        return billMeta().entity();
    }

    /** Selects the rows with these pks; name and number come from the stored rows. */
    public void select(List<Object> pks) {
        selectedRows = new ListSelectedRowCollection();
        for (Object pk : pks) {
            DynamicObject row = Run.store.find(billEntity(), pk);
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
            e.setOrderBy(((ListShowParameter) showParameter).getListFilterParameter().getOrderBy());
        }
        e.getQFilters().addAll(billFilters());
        e.getQFilters().addAll(treeFilters);
        controlFilters.getFilters().forEach((field, values) -> e.getQFilters().add(new QFilter(field, "in", values)));
        dataPermFilter(e);
        fireList(p -> p.setFilter(e));
        // filters a plug-in put straight into the custom list count as well
        e.getCustomQFilters().stream().filter(f -> e.getQFilters().stream().noneMatch(q -> q == f)).forEach(e.getQFilters()::add);
        fireControllers(e);
        log("filter " + e.getQFilters() + (e.getOrderBy() == null ? "" : " order by " + e.getOrderBy()));
        List<QFilter> filters = new ArrayList<>(e.getQFilters());
        if (!e.getDataPermQFilters().isEmpty()) {
            log("data permission " + e.getDataPermQFilters());
            filters.addAll(e.getDataPermQFilters());
        }
        List<DynamicObject> rows = Run.store.select(billEntity(), filters.toArray(new QFilter[0]), e.getOrderBy());
        rows.forEach(row -> log("row " + Values.show(row)));
        shown = rows;
        return rows;
    }

    /** The filter the bill form's metadata sets on its list ("listFilter": [["field", "cp", value]]). */
    private List<QFilter> billFilters() {
        return billMeta().array("listFilter").stream().map(f -> (com.alibaba.fastjson.JSONArray) f)
                .map(f -> new QFilter(f.getString(0), f.getString(1), f.get(2))).collect(Collectors.toList());
    }

    /** The data permission of the bill's rows where its metadata names the org field ("dataPermField"): the
     * orgs the perm rows grant the user the query item on, unless they grant all. */
    private void dataPermFilter(SetFilterEvent e) {
        String field = billMeta().json().getString("dataPermField");
        if (field == null) {
            return;
        }
        List<DynamicObject> grants = host.Perm.grants(Run.userId, getBillFormId(), "47150e89000000ac");
        if (!host.Perm.all(grants)) {
            e.getDataPermQFilters().add(new QFilter(field, "in", host.Perm.orgs(grants)));
        }
    }

    /** A click on a node of the list's tree: the plug-ins give the node's filter, then the list shows its rows. */
    public List<DynamicObject> treeNodeClick(Object nodeId) {
        BuildTreeListFilterEvent e = new BuildTreeListFilterEvent(this, nodeId);
        fireList(p -> p.buildTreeListFilter(e));
        treeFilters = e.getQFilters();
        log("treeNodeClick " + nodeId + " filters " + treeFilters);
        return filter();
    }

    /** Shows a page of the list with these columns: the data provider is created, the rows read, then each
     * cell is formatted by the plug-ins; logs each row's cells. */
    public void showList(List<String> columns) {
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(this);
        fireList(p -> p.beforeCreateListDataProvider(args));
        DynamicObjectCollection page = new DynamicObjectCollection(Run.store.type(billEntity()), null);
        page.addAll(args.getListDataProvider() == null ? filter() : provide(args.getListDataProvider()));
        BeforePackageDataEvent before = new BeforePackageDataEvent(this, page);
        fireList(p -> p.beforePackageData(before));
        for (DynamicObject row : page) {
            StringJoiner cells = new StringJoiner(", ", "cells #" + row.getPkValue() + ": ", "");
            for (String column : columns) {
                PackageDataEvent e = Boolean.TRUE.equals(meta.columns().get(column)) ? operationCell(column, row)
                        : new PackageDataEvent(new AbstractColumnDesc(column, column) {
                }, row, row.get(column));
                fireList(p -> p.packageData(e));
                cells.add(column + "=" + Values.show(e.getFormatValue()));
            }
            log(cells.toString());
        }
    }

    /** Opens the F7 of a filter field of the list, with the custom params the plug-ins give it. */
    public void filterF7(String fieldName) {
        BeforeFilterF7SelectEvent e = new BeforeFilterF7SelectEvent(this, fieldName);
        fireList(p -> p.filterContainerBeforeF7Select(e));
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        parameter.setBillFormId(meta.basedataOf(fieldName.split("\\.")[0]));
        parameter.setLookUp(true);
        parameter.getCustomParams().putAll(e.getCustomParams());
        showForm(parameter);
    }

    private void fireList(Consumer<AbstractListPlugin> event) {
        fire(p -> {
            if (p instanceof AbstractListPlugin) {
                event.accept((AbstractListPlugin) p);
            }
        });
    }

    /** A click on a hyperlink cell of a shown row: the row gets the focus and the plug-ins hear the
     * click; unless one cancels it, the row's bill opens read-only in a new tab. */
    public void hyperlink(String field, int row) {
        Object pk = (shown == null ? filter() : shown).get(row).getPkValue();
        select(Collections.singletonList(pk));
        HyperLinkClickArgs args = new HyperLinkClickArgs(new kd.bos.form.events.BillListHyperLinkClickEvent(this, field, row, selectedRows.get(0)));
        fireList(p -> p.billListHyperLinkClick(args));
        if (!args.isCancel()) {
            BillShowParameter bill = new BillShowParameter();
            bill.setFormId(getBillFormId());
            bill.setPkId(pk);
            bill.setStatus(OperationStatus.VIEW);
            bill.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showForm(bill);
        }
    }

    /** A filter-bar column lists its choices: the plug-ins add conditions, then the rows of the
     * field's base data ("basedata" in the metadata) that pass are logged. */
    public void filterColumn(String field) {
        SetFilterEvent e = new SetFilterEvent(new FilterColumn(field));
        List<DynamicObject> rows = filterColumnRows(meta.basedataOf(field.contains(".") ? field.substring(0, field.indexOf('.')) : field), e);
        log("filterColumn " + field + " " + e.getQFilters());
        rows.forEach(row -> log("option " + Values.show(row)));
    }

    /** The rows of a filter-bar column's base data that pass the conditions the plug-ins add to the event in
     * filterColumnSetFilter. */
    private List<DynamicObject> filterColumnRows(String basedata, SetFilterEvent e) {
        fireList(p -> p.filterColumnSetFilter(e));
        return Run.store.select(basedata, e.getQFilters().toArray(new QFilter[0]), null);
    }

    @Override
    protected DynamicObject[] operationData() {
        return selectedRows.stream().map(r -> Run.store.find(billEntity(), r.getPrimaryKeyValue()))
                .filter(java.util.Objects::nonNull).map(Values::copy).toArray(DynamicObject[]::new);
    }

    @Override
    protected void perform(String operateKey, OperationResult result) {
        OperationResult done = onServer(getBillFormId(), operateKey);
        if (done != null) {
            // an operation the entity gives an operation plug-in runs on the server, on the selected rows
            result.setSuccess(done.isSuccess());
            result.getSuccessPkIds().addAll(done.getSuccessPkIds());
        } else if ("delete".equals(operateKey)) {
            for (ListSelectedRow row : selectedRows) {
                // Deletes straight from the store with no validation, unlike the platform's delete
                // operation, which runs its validators first and can fail rows.
                if (Run.store.delete(billEntity(), row.getPrimaryKeyValue())) {
                    result.getSuccessPkIds().add(row.getPrimaryKeyValue());
                }
            }
        } else if ("enable".equals(operateKey) || "disable".equals(operateKey)) {
            for (ListSelectedRow row : selectedRows) {
                DynamicObject stored = Run.store.find(billEntity(), row.getPrimaryKeyValue());
                if (stored != null) {
                    // Sets the enable field directly with no validation, unlike the platform's
                    // enable and disable operations, which run their validators first.
                    stored.set("enable", "enable".equals(operateKey) ? "1" : "0");
                    Run.store.save(stored);
                    result.getSuccessPkIds().add(row.getPrimaryKeyValue());
                }
            }
        } else {
            // Any other key reports every selected row as succeeded without changing it, whereas
            // on the platform the operation does its own work.
            selectedRows.forEach(row -> result.getSuccessPkIds().add(row.getPrimaryKeyValue()));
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
        // Only logs here, whereas the platform's list view reloads its rows.
        log("refresh");
    }

    @Override
    public void clearSelection() {
        selectedRows = new ListSelectedRowCollection();
        log("clearSelection");
    }

    /** The rows of a plug-in's data provider: its page, then the counts its query result gives. */
    private List<DynamicObject> provide(ListDataProvider provider) {
        provider.setView(this);
        // Asks for every row in one call, whereas the platform asks the provider for one page at a
        // time.
        DynamicObjectCollection data = provider.getData(0, Integer.MAX_VALUE);
        kd.bos.entity.list.QueryResult result = provider.getQueryResult();
        log("provider rows " + data.stream().map(DynamicObject::getPkValue).collect(Collectors.toList())
                + " count " + result.getDataCount() + " billcount " + result.getBillDataCount());
        return data;
    }

    /** All rows the list shows now: the rows its filters let through. */
    public ListSelectedRowCollection getCurrentListAllRowCollection() {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (DynamicObject row : filter()) {
            rows.add(new ListSelectedRow(row.getPkValue()));
        }
        return rows;
    }

    /** The cell of an operation column: its items ("operationItems": {"column": ["item"]} in the metadata). */
    private PackageDataEvent operationCell(String column, DynamicObject row) {
        List<OperationColItem> items = new ArrayList<>();
        JSONObject operationItems = meta.json().getJSONObject("operationItems");
        if (operationItems != null && operationItems.getJSONArray(column) != null) {
            operationItems.getJSONArray(column).forEach(item -> items.add(new OperationColItem((String) item)));
        }
        return new PackageDataEvent(new ListOperationColumnDesc(column), row, items);
    }

    private final kd.bos.entity.filter.ControlFilters controlFilters = new kd.bos.entity.filter.ControlFilters();

    /** The values chosen in the filter bar: each field's values also filter the list's rows. */
    @Override
    public kd.bos.entity.filter.ControlFilters getControlFilters() {
        return controlFilters;
    }

    /** A base-data controller hung on the list adds its conditions and order to the query. */
    private void fireControllers(SetFilterEvent e) {
        kd.bos.form.field.events.BaseDataCustomControllerEvent c = new kd.bos.form.field.events.BaseDataCustomControllerEvent(this,
                showParameter instanceof ListShowParameter ? (ListShowParameter) showParameter : new ListShowParameter(), e.getQFilters());
        fire(p -> {
            if (p instanceof kd.bos.base.AbstractBasedataController) {
                ((kd.bos.base.AbstractBasedataController) p).buildBaseDataCoreFilter(c);
            }
        });
        if (c.getFilterColumnOrderBy() != null) {
            e.setOrderBy(c.getFilterColumnOrderBy());
        }
    }

    /** The tree beside the list: one node per row of the metadata's "treeEntity" (else haos_adminorghr),
     * its text the row's name and its long number the row's structlongnumber. */
    @Override
    public kd.bos.list.ITreeListView getTreeListView() {
        return () -> () -> {
            kd.bos.entity.tree.TreeNode root = new kd.bos.entity.tree.TreeNode(null, "0", null);
            String entity = meta.json().getString("treeEntity") == null ? "haos_adminorghr" : meta.json().getString("treeEntity");
            for (DynamicObject row : Run.store.rows(entity)) {
                kd.bos.entity.tree.TreeNode node = new kd.bos.entity.tree.TreeNode("0", String.valueOf(row.getPkValue()), row.getString("name"));
                node.setLongNumber(row.getString("structlongnumber"));
                root.addChild(node);
            }
            return root;
        };
    }

    @Override
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return selectedRows.isEmpty() ? null : selectedRows.get(0);
    }

    /** A click on list rows: they become the selection, the plug-ins hear the click, then the selected rows
     * (with the name and number they now carry) are logged. */
    public void rowClick(List<Object> pks) {
        select(pks);
        kd.bos.list.events.ListRowClickEvent e = new kd.bos.list.events.ListRowClickEvent(getControl("billlistap"), selectedRows);
        fireList(p -> p.listRowClick(e));
        selectedRows.forEach(row -> log("selected #" + row.getPrimaryKeyValue() + " " + row.getNumber() + " " + row.getName()));
    }

    /** The filter bar is built: its common filter columns come from the metadata ("filterColumns": {"field":
     * ["item", ...]}); the column of a base-data field ("basedata") offers the ids of its entity's rows that pass the
     * plug-ins' filterColumnSetFilter, another column the listed items; logs each column's default. */
    public void filterInit() {
        List<FilterColumn> columns = new ArrayList<>();
        com.alibaba.fastjson.JSONObject fields = meta.json().getJSONObject("filterColumns");
        if (fields != null) {
            fields.forEach((field, items) -> {
                kd.bos.filter.CommonBaseDataFilterColumn column = new kd.bos.filter.CommonBaseDataFilterColumn(field);
                String key = field.contains(".") ? field.substring(0, field.indexOf('.')) : field;
                List<Object> choices = Values.items(items);
                if (!meta.basedataOf(key).equals(key)) {
                    choices = filterColumnRows(meta.basedataOf(key), new SetFilterEvent(column)).stream()
                            .map(DynamicObject::getPkValue).collect(Collectors.toList());
                }
                choices.forEach(item -> column.getComboItems().add(
                        new kd.bos.form.field.ComboItem(new kd.bos.dataentity.entity.LocaleString(String.valueOf(item)), String.valueOf(item))));
                columns.add(column);
            });
        }
        kd.bos.form.events.FilterContainerInitArgs e = new kd.bos.form.events.FilterContainerInitArgs(this, columns);
        fireList(p -> p.filterContainerInit(e));
        columns.forEach(column -> log("filterColumn " + column.getFieldName() + " default " + Values.show(column.getDefaultValue())));
    }

    /** Exports the rows the list shows with these columns: the export plug-ins see the captions and cells
     * before they are written; logs each written row. */
    public void export(List<String> columns) {
        List<kd.bos.entity.datamodel.KeyValue> captions = columns.stream().map(c -> new kd.bos.entity.datamodel.KeyValue(c, c))
                .collect(Collectors.toList());
        List<List<Object>> rows = new ArrayList<>();
        for (DynamicObject row : filter()) {
            rows.add(columns.stream().map(row::get).collect(Collectors.toList()));
        }
        kd.hr.expt.common.plugin.BeforeWriteDataEventArgs e = new kd.hr.expt.common.plugin.BeforeWriteDataEventArgs(captions, rows);
        fire(p -> {
            if (p instanceof kd.hr.expt.common.plugin.HRExportPlugin) {
                ((kd.hr.expt.common.plugin.HRExportPlugin) p).beforeWriteData(e);
            }
        });
        rows.forEach(row -> log("export " + Values.show(row)));
    }
}
