// Stand-in for the platform: reads the rows of a list page; a plug-in may put its own in place.
package kd.bos.mvc.list;

import host.Run;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.list.QueryResult;

public class ListDataProvider {
    private ListView view;
    private DynamicObjectCollection data;

    void setView(ListView view) {
        this.view = view;
    }

    public MainEntityType getEntityType() {
        return Run.store.type(view.getBillFormId());
    }

    /** The rows the list's filters let through (the host shows one page of all of them). */
    public DynamicObjectCollection getData(int start, int limit) {
        // Ignores start and limit and returns every filtered row; the platform's provider reads
        // only that page.
        data = new DynamicObjectCollection(getEntityType(), null);
        data.addAll(view.filter());
        return data;
    }

    public QueryResult getQueryResult() {
        QueryResult result = new QueryResult();
        result.setCollection(data);
        result.setDataCount(data == null ? 0 : data.size());
        result.setBillDataCount(data == null ? 0 : data.size());
        return result;
    }
}
