// Stand-in for the platform: a batch of a list's rows.
package kd.bos.entity.list;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QueryResult {
    private final DynamicObjectCollection collection;

    public QueryResult(DynamicObjectCollection collection) {
        this.collection = collection;
    }

    public DynamicObjectCollection getCollection() {
        return collection;
    }
}
