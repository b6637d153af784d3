// Stand-in for the platform: runs an operation of an entity on the server. The data rows are loaded
// from the store (when ids are given); the operation plug-in that the entity's metadata names for the
// key ("opplugins": {"opKey": "class"}) applies it and may refuse rows; the operation and its result are logged.
package kd.bos.servicehelper.operation;

import java.util.Arrays;

import host.Query;
import host.Run;
import host.FormMeta;
import host.Values;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;

public class OperationServiceHelper {
    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] ids, OperateOption option) {
        return executeOperate(operationKey, entityNumber,
                Query.load(entityNumber, new QFilter[]{new QFilter("id", "in", Arrays.asList(ids))}, null), option);
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        Run.log("operate " + operationKey + " " + entityNumber + " " + Values.show(Arrays.stream(dataEntities).map(DynamicObject::getPkValue).toArray())
                + " " + option);
        OperationResult result = new OperationResult();
        String plugin = plugin(entityNumber, operationKey);
        if (plugin != null) {
            try {
                AbstractOperationServicePlugIn op = (AbstractOperationServicePlugIn) Class.forName(plugin).getDeclaredConstructor().newInstance();
                op.setOption(option);
                // Only beginOperationTransaction is called on the plug-in, whereas the platform
                // also runs the operation's validators and its other plug-in events, such as
                // beforeExecuteOperationTransaction and endOperationTransaction.
                op.beginOperationTransaction(new BeginOperationTransactionArgs(operationKey, dataEntities));
                result = op.getOperationResult();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("no operation plug-in " + plugin, e);
            }
        }
        result.setBillCount(dataEntities.length);
        for (DynamicObject data : dataEntities) {
            if (result.getAllErrorOrValidateInfo().stream().noneMatch(info -> Values.same(info.getPkValue(), data.getPkValue()))) {
                result.getSuccessPkIds().add(data.getPkValue());
            }
        }
        result.setSuccess(result.getAllErrorOrValidateInfo().isEmpty());
        Run.log("operate " + operationKey + " " + result);
        return result;
    }

    /** The operation plug-in the entity's metadata names for the key, or null. */
    public static String plugin(String entityNumber, String operationKey) {
        com.alibaba.fastjson.JSONObject plugins = new FormMeta(entityNumber).json().getJSONObject("opplugins");
        return plugins == null ? null : plugins.getString(operationKey);
    }
}
