// Stand-in for the platform: the base of a report form's plug-ins; the query events do nothing until overridden.
package kd.bos.report.plugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.report.ReportView;
import kd.bos.report.IReportView;
import kd.bos.report.events.SortAndFilterEvent;

public class AbstractReportFormPlugin extends AbstractFormPlugin {
    @Override
    public IReportView getView() {
        return (IReportView) super.getView();
    }

    /** The query the view runs now. */
    public ReportQueryParam getQueryParam() {
        return ((ReportView) getView()).getQueryParam();
    }

    public boolean verifyQuery(ReportQueryParam queryParam) {
        return true;
    }

    public void beforeQuery(ReportQueryParam queryParam) {
    }

    public void afterQuery(ReportQueryParam queryParam) {
    }

    public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
    }

    public void setSortAndFilter(List<SortAndFilterEvent> allColumns) {
    }
}
