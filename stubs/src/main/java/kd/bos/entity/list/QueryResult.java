// Stand-in for the platform: the rows and counts of a list query.
package kd.bos.entity.list;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QueryResult {
    private DynamicObjectCollection collection;
    private long dataCount;
    private long billDataCount;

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
