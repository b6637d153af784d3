// Stand-in for the platform: lets a list plug-in add filters and an order to the list query.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent extends EventObject {
    private List<QFilter> qFilters = new ArrayList<>();
    private String orderBy;
    private final List<QFilter> customQFilters = new ArrayList<>();
    private final List<QFilter> basedataCoreQFilters = new ArrayList<>();
    private final List<QFilter> dataPermQFilters = new ArrayList<>();
    private QFilter mainOrgQFilter;

    public SetFilterEvent(Object source) {
        super(source);
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    public void addCustomQFilter(QFilter filter) {
        qFilters.add(filter);
        customQFilters.add(filter);
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    /** The base-data control's own conditions (its org scope); the host's lists have none. */
    public List<QFilter> getBasedataCoreQFilters() {
        return basedataCoreQFilters;
    }

    public List<QFilter> getDataPermQFilters() {
        return dataPermQFilters;
    }

    public QFilter getMainOrgQFilter() {
        return mainOrgQFilter;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }
}
