// Stand-in for the platform: the list control of a report form; a click on a link cell reaches its listeners.
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

public class ReportList extends Control {
    private final AbstractReportListModel reportModel = new AbstractReportListModel();
    private final List<HyperLinkClickListener> hyperListeners = new ArrayList<>();

    public AbstractReportListModel getReportModel() {
        return reportModel;
    }

    public void setHasSettingRow(boolean hasSettingRow) {
        log("setHasSettingRow " + hasSettingRow);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperListeners.add(listener);
    }

    public void hyperLinkClick(String fieldName, int row) {
        if (hyperListeners.isEmpty()) {
            log("hyperlink " + fieldName + ": no listener");
        }
        HyperLinkClickEvent e = new HyperLinkClickEvent(this, fieldName, row);
        hyperListeners.forEach(l -> l.hyperLinkClick(e));
    }
}
