// Stand-in for the platform: the rows a report list shows and the query that gave them.
package kd.bos.report;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.ReportQueryParam;

public class AbstractReportListModel {
    private ReportQueryParam reportQueryParam;
    private DynamicObjectCollection rows;

    public ReportQueryParam getReportQueryParam() {
        return reportQueryParam;
    }

    public void setReportQueryParam(ReportQueryParam reportQueryParam) {
        this.reportQueryParam = reportQueryParam;
    }

    public void setRows(DynamicObjectCollection rows) {
        this.rows = rows;
    }

    public DynamicObject getRowData(int row) {
        return rows.get(row);
    }
}
