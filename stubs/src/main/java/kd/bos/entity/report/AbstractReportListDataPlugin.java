// Stand-in for the platform: the data plug-in of a report list: its columns and its rows.
package kd.bos.entity.report;

import java.util.List;

import kd.bos.algo.DataSet;

public abstract class AbstractReportListDataPlugin {
    private ReportQueryParam queryParam;

    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    public void setQueryParam(ReportQueryParam queryParam) {
        this.queryParam = queryParam;
    }

    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
        return columns;
    }

    /** The primary keys to query in batches; null queries the rows at once. */
    public DataSet queryBatchBy(ReportQueryParam queryParam) {
        return null;
    }

    public abstract DataSet query(ReportQueryParam queryParam, Object extra) throws Throwable;
}
