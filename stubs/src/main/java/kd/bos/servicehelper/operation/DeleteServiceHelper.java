// Stand-in for the platform: deletes rows of the in-memory store.
package kd.bos.servicehelper.operation;

import host.Run;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {
    public static int delete(String entity, QFilter[] filters) {
        int count = 0;
        for (DynamicObject row : Run.store.select(entity, filters, null)) {
            count += Run.store.delete(entity, row.getPkValue()) ? 1 : 0;
        }
        return count;
    }
}
