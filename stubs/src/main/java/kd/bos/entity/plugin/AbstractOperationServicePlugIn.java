// Stand-in for the platform: the base of an entity operation's server plug-in.
package kd.bos.entity.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

public class AbstractOperationServicePlugIn {
    private OperateOption option = OperateOption.create();
    private final OperationResult operationResult = new OperationResult();

    /** The operation's result: a plug-in adds the errors of the rows it refuses. */
    public OperationResult getOperationResult() {
        return operationResult;
    }

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option == null ? OperateOption.create() : option;
    }

    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
    }
}
