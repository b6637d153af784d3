// Stand-in for the platform: a page of rows a list query returned, and its counts.
package kd.bos.entity.list;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QueryResult {
    private DynamicObjectCollection collection;
    private long dataCount;
    private long billDataCount;

    public QueryResult() {
    }

    public QueryResult(DynamicObjectCollection collection) {
        this.collection = collection;
    }

    public DynamicObjectCollection getCollection() {
        return collection;
    }

    public void setCollection(DynamicObjectCollection collection) {
        this.collection = collection;
    }

    public long getDataCount() {
        return dataCount;
    }

    public void setDataCount(long dataCount) {
        this.dataCount = dataCount;
    }

    public long getBillDataCount() {
        return billDataCount;
    }

    public void setBillDataCount(long billDataCount) {
        this.billDataCount = billDataCount;
    }
}
