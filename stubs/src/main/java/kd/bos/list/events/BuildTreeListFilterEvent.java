// Stand-in for the platform: asks a tree list's plug-ins for the list filter of the clicked tree node.
package kd.bos.list.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class BuildTreeListFilterEvent extends EventObject {
    private final Object nodeId;
    private final List<QFilter> qFilters = new ArrayList<>();

    public BuildTreeListFilterEvent(Object source, Object nodeId) {
        super(source);
        this.nodeId = nodeId;
    }

    public Object getNodeId() {
        return nodeId;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void addQFilter(QFilter filter) {
        qFilters.add(filter);
    }
}
