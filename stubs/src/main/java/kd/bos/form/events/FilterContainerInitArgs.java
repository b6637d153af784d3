// Stand-in for the platform: a list's filter bar is set up; plug-ins may drop columns or set defaults.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.filter.FilterColumn;

public class FilterContainerInitArgs extends EventObject {
    private final List<FilterColumn> commonFilterColumns = new ArrayList<>();

    public FilterContainerInitArgs(Object source) {
        super(source);
    }

    public List<FilterColumn> getCommonFilterColumns() {
        return commonFilterColumns;
    }
}
