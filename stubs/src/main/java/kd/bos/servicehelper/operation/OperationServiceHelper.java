// Stand-in for the platform: runs a server operation of an entity; it logs the operation, its data and
// options, and succeeds for every object.
package kd.bos.servicehelper.operation;

import host.Run;
import host.Values;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

public class OperationServiceHelper {
    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] dataOrPks, OperateOption option) {
        OperationResult result = new OperationResult();
        for (Object item : dataOrPks) {
            result.getSuccessPkIds().add(item instanceof DynamicObject ? ((DynamicObject) item).getPkValue() : item);
        }
        Run.log("operation " + operationKey + " " + entityNumber + " " + Values.show(result.getSuccessPkIds())
                + " " + new java.util.TreeMap<>(option.getVariables()));
        return result;
    }
}
