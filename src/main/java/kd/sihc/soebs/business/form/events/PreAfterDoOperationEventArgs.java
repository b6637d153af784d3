/*
 * Pairs the key and the result of the operation a pre-check ran. The result reference is fixed,
 * but the key can be changed, and the value left after the hook is what the plugin passes on with
 * the result.
 */
package kd.sihc.soebs.business.form.events;

import kd.bos.entity.operate.result.OperationResult;

/**
 * Raised by SoeAbstractFormPlugin when the operation that its pre-check ran has ended, before the
 * result is shown: a plug-in may name the operation the result is reported under.
 */
public class PreAfterDoOperationEventArgs {
    private String operationKey;
    private final OperationResult operationResult;

    public PreAfterDoOperationEventArgs(String operationKey, OperationResult operationResult) {
        this.operationKey = operationKey;
        // Fixed reference; the result object itself can still be changed by the hook.
        this.operationResult = operationResult;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    public OperationResult getOperationResult() {
        return operationResult;
    }
}
