// Stand-in for the platform: runs an operation of an entity on records, as a plain operation. The
// operation is logged with its options; it succeeds for each stored record, unless an "opcheck" row
// of the run's data refuses it ({"entity", "operation", "pk", "message"}: the operation's check
// refuses that record with that message); a record that is not stored fails.
package kd.bos.servicehelper.operation;

import java.util.Arrays;
import java.util.TreeMap;

import host.Run;
import host.Values;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;

public class OperationServiceHelper {
    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] ids, OperateOption option) {
        Run.log("operation " + operationKey + " " + entityNumber + " " + Arrays.toString(ids) + " " + new TreeMap<>(option.getVariables()));
        OperationResult result = new OperationResult();
        result.setBillCount(ids.length);
        for (Object id : ids) {
            String refusal = refusal(operationKey, entityNumber, id);
            if (refusal == null && Run.store.find(entityNumber, id) == null) {
                refusal = "数据不存在。";
            }
            if (refusal == null) {
                result.getSuccessPkIds().add(id);
            } else {
                result.getAllErrorOrValidateInfo().add(new OperateInfo(id, refusal));
                result.setSuccess(false);
            }
        }
        return result;
    }

    private static String refusal(String operationKey, String entityNumber, Object id) {
        for (DynamicObject row : Run.store.rows("opcheck")) {
            if (entityNumber.equals(row.getString("entity")) && operationKey.equals(row.getString("operation"))
                && Values.same(row.get("pk"), id)) {
                return row.getString("message");
            }
        }
        return null;
    }
}
