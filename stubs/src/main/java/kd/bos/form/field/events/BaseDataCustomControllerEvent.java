// Stand-in for the platform: lets a base-data controller add conditions and an order to an F7 list's query.
package kd.bos.form.field.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class BaseDataCustomControllerEvent extends EventObject {
    private final ListShowParameter listShowParameter;
    private final List<QFilter> qFilters;
    private String filterColumnOrderBy;

    public BaseDataCustomControllerEvent(Object source, ListShowParameter listShowParameter, List<QFilter> qFilters) {
        super(source);
        this.listShowParameter = listShowParameter;
        this.qFilters = qFilters;
    }

    public ListShowParameter getListShowParameter() {
        return listShowParameter;
    }

    public void addQFilter(QFilter filter) {
        qFilters.add(filter);
    }

    public String getFilterColumnOrderBy() {
        return filterColumnOrderBy;
    }

    public void setFilterColumnOrderBy(String orderBy) {
        this.filterColumnOrderBy = orderBy;
    }
}
