// Stand-in for the platform: what one report query runs with.
package kd.bos.entity.report;

import java.util.HashMap;
import java.util.Map;

public class ReportQueryParam {
    private FilterInfo filter = new FilterInfo();
    private Map<String, Object> customParam = new HashMap<>();
    private String sortInfo;
    private final ReportBatchQueryInfo batchInfo = new ReportBatchQueryInfo();

    public FilterInfo getFilter() {
        return filter;
    }

    public void setFilter(FilterInfo filter) {
        this.filter = filter;
    }

    public Map<String, Object> getCustomParam() {
        return customParam;
    }

    public void setCustomParam(Map<String, Object> customParam) {
        this.customParam = customParam;
    }

    /** The order the user chose in the report list ("field asc"), null when none. */
    public String getSortInfo() {
        return sortInfo;
    }

    public void setSortInfo(String sortInfo) {
        this.sortInfo = sortInfo;
    }

    public IReportBatchQueryInfo byBatchInfo() {
        return batchInfo;
    }
}
