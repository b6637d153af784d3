// Stand-in for the platform: the view of a report form. A query (host action query[:SORT]) builds the
// filter from the form's fields and its filter grids' value rows, asks the report plug-ins, runs the
// data plug-in of each report list (the form's metadata names it: {"reportlist": {"KEY": "CLASS"}}) by
// batches of keys, and logs the columns and rows shown.
package kd.bos.mvc.report;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import host.Values;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportBatchQueryInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.FilterGrid;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.report.IReportView;
import kd.bos.report.ReportList;
import kd.bos.report.events.SortAndFilterEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;

public class ReportView extends FormView implements IReportView {
    private ReportQueryParam queryParam = new ReportQueryParam();

    public ReportView(FormShowParameter showParameter) {
        super(showParameter);
    }

    @Override
    public void addCustomControls(String[] keys) {
    }

    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    private List<AbstractReportFormPlugin> reportPlugins() {
        return plugins.stream().filter(p -> p instanceof AbstractReportFormPlugin)
                .map(p -> (AbstractReportFormPlugin) p).collect(Collectors.toList());
    }

    private JSONObject metaObject(String key) {
        return meta.json().getJSONObject(key) == null ? new JSONObject() : meta.json().getJSONObject(key);
    }

    /** Runs the report's query, sorted as the user chose (null: no choice). */
    public void query(String sortInfo) {
        queryParam = new ReportQueryParam();
        queryParam.setSortInfo(sortInfo);
        FilterInfo filter = queryParam.getFilter();
        model.getDataEntity().values().forEach(filter::addFilterItem);
        metaObject("controls").forEach((key, type) -> {
            if ("FilterGrid".equals(type)) {
                FilterGrid grid = getControl(key);
                grid.getFilterGridState().getFilterCondition().getFilterRow().stream()
                        .filter(row -> !row.getValue().isEmpty()).forEach(row -> filter.getHeadFilters().add(headFilter(row)));
            }
        });
        for (AbstractReportFormPlugin plugin : reportPlugins()) {
            if (!plugin.verifyQuery(queryParam)) {
                log("query refused");
                return;
            }
        }
        reportPlugins().forEach(p -> p.beforeQuery(queryParam));
        metaObject("reportlist").forEach((key, plugin) -> queryList(key, plugin.toString()));
        reportPlugins().forEach(p -> p.afterQuery(queryParam));
    }

    /** A filter grid's value row as a head filter: the field's dots become underscores. */
    private static QFilter headFilter(SimpleFilterRow row) {
        List<Object> values = row.getValue().stream().map(FilterValue::getValue).collect(Collectors.toList());
        return new QFilter(row.getFieldName().replace('.', '_'), row.getCompareType(),
                values.size() == 1 && !row.getCompareType().contains("in") ? values.get(0) : values);
    }

    private void queryList(String key, String pluginClass) {
        try {
            AbstractReportListDataPlugin data = (AbstractReportListDataPlugin) Class.forName(pluginClass)
                    .getDeclaredConstructor().newInstance();
            data.setQueryParam(queryParam);
            List<AbstractReportColumn> columns = data.getColumns(new ArrayList<>());
            ReportBatchQueryInfo batch = (ReportBatchQueryInfo) queryParam.byBatchInfo();
            List<DataSet> parts = new ArrayList<>();
            DataSet keys = data.queryBatchBy(queryParam);
            if (keys == null) {
                parts.add(data.query(queryParam, null));
            } else {
                List<Row> all = new ArrayList<>();
                keys.forEach(all::add);
                int start = 0;
                do {
                    batch.setCurrentBatchRows(all.subList(start, Math.min(all.size(), start + batch.getCountPerBatch())));
                    parts.add(data.query(queryParam, null));
                    start += batch.getCountPerBatch();
                } while (start < all.size());
            }
            DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(key), null);
            for (DataSet part : parts) {
                for (Row row : part) {
                    DynamicObject obj = new DynamicObject(rows.getDynamicObjectType());
                    String[] names = row.getRowMeta().getFieldNames();
                    for (int i = 0; i < names.length; i++) {
                        obj.set(names[i], row.get(i));
                    }
                    rows.add(obj);
                }
            }
            ReportList list = getControl(key);
            list.getReportModel().setReportQueryParam(queryParam);
            list.getReportModel().setRows(rows);
            List<Map<String, Object>> shownRows = new ArrayList<>();
            for (DynamicObject row : rows) {
                shownRows.add(new LinkedHashMap<>(row.values()));
            }
            reportPlugins().forEach(p -> p.processRowData(key, rows, queryParam));
            List<SortAndFilterEvent> sortAndFilter = columns.stream()
                    .map(c -> new SortAndFilterEvent(((ReportColumn) c).getFieldKey())).collect(Collectors.toList());
            reportPlugins().forEach(p -> p.setSortAndFilter(sortAndFilter));
            log(key + " columns " + columns.stream().map(c -> show((ReportColumn) c)).collect(Collectors.toList()));
            log(key + " filterable " + sortAndFilter.stream().filter(SortAndFilterEvent::isFilter)
                    .map(SortAndFilterEvent::getColumnName).collect(Collectors.toList()));
            for (int i = 0; i < rows.size(); i++) {
                log(key + " row " + i + " " + showRow(columns, shownRows.get(i), rows.get(i)));
            }
        } catch (Throwable e) {
            throw e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e);
        }
    }

    private static String show(ReportColumn column) {
        return column.getFieldKey() + " " + column.getCaption()
                + (ReportColumn.TYPE_TEXT.equals(column.getFieldType()) ? "" : " " + column.getFieldType())
                + (column.getWidth() == null ? "" : " " + column.getWidth())
                + (column.getCtlTips() == null ? "" : " tip")
                + (column.isHide() ? " hidden" : "");
    }

    /** The values of the columns, then what the form plug-ins added to the row. */
    private static String showRow(List<AbstractReportColumn> columns, Map<String, Object> queried, DynamicObject row) {
        List<String> shown = new ArrayList<>();
        for (AbstractReportColumn column : columns) {
            String field = ((ReportColumn) column).getFieldKey();
            shown.add(field + "=" + Values.show(row.get(field)));
        }
        row.values().forEach((field, value) -> {
            if (!queried.containsKey(field)) {
                shown.add(field + "=" + Values.show(value));
            }
        });
        return String.join(" | ", shown);
    }

    /** A click on a link cell of the report list. */
    public void hyperLinkClick(String fieldName, int row) {
        metaObject("reportlist").keySet().forEach(key -> this.<ReportList>getControl(key).hyperLinkClick(fieldName, row));
    }
}
