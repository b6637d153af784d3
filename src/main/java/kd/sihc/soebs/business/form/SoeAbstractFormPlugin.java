/*
 * The three hooks are no-ops here, so a subclass that overrides nothing runs no pre-check and its
 * dialog stays open after the operation. The shared state is the OperateOption of the dialog
 * operation that triggered the pre-check. It goes both into the hook arguments and into the
 * operation that is then run, so options set by the dialog operation reach that run. The hooks are
 * always called in the same order: beforeCheckAuthor, then preAfterDoOperation, then
 * updateOperationResult.
 */
package kd.sihc.soebs.business.form;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.sihc.soebs.business.form.events.BeforeCheckAuthorEventArgs;
import kd.sihc.soebs.business.form.events.PreAfterDoOperationEventArgs;

/**
 * Base of the dialogs that confirm an operation on records of their parent list. When a dialog
 * operation has succeeded, its pre-check "sihc_precheck" runs: the plug-in names the operation,
 * entity and records (beforeCheckAuthor), the current user's right to that operation is checked,
 * the operation runs on those records, the plug-in names the key the result is reported under
 * (preAfterDoOperation) and may rewrite its messages (updateOperationResult); the parent then shows
 * the result and is refreshed, and the dialog closes.
 */
public abstract class SoeAbstractFormPlugin extends AbstractFormPlugin {
    /**
     * Key handed to the hook arguments as the requested pre-check.
     */
    public static final String PRE_CHECK = "sihc_precheck";

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // A missing or failed result stops here, so no pre-check runs and the dialog stays open.
        if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
            return;
        }
        // The event source must be an AbstractOperate, or the cast throws ClassCastException. Its
        // option is the one passed on to the executed operation.
        OperateOption option = ((AbstractOperate) args.getSource()).getOption();
        BeforeCheckAuthorEventArgs checkArgs = new BeforeCheckAuthorEventArgs(PRE_CHECK, option);
        beforeCheckAuthor(checkArgs);
        // Both the operation and the entity must be named; the ids default to an empty array.
        if (checkArgs.getOperationKey() == null || checkArgs.getEntityNumber() == null) {
            return;
        }
        IFormView view = this.getView();
        // Checked against the check-right app of the dialog's show parameter. On refusal the error
        // appears on the dialog, which stays open, and nothing runs.
        if (!PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
            view.getFormShowParameter().getCheckRightAppId(), checkArgs.getEntityNumber(), checkArgs.getOperationKey())) {
            view.showErrorNotification(ResManager.loadKDString("无“%s”操作的权限，请联系管理员。", "SoeAbstractFormPlugin_0",
                "sihc-soebs-business", new Object[]{checkArgs.getOperationKey()}));
            return;
        }
        OperationResult result = OperationServiceHelper.executeOperate(checkArgs.getOperationKey(),
            checkArgs.getEntityNumber(), checkArgs.getIds(), option);
        // Starts with the executed operation's key. The key left after the hook is the one
        // updateOperationResult receives.
        PreAfterDoOperationEventArgs preArgs = new PreAfterDoOperationEventArgs(checkArgs.getOperationKey(), result);
        preAfterDoOperation(preArgs);
        updateOperationResult(result, preArgs.getOperationKey());
        IFormView parentView = view.getParentView();
        // A dialog without a parent shows the result on itself.
        IFormView target = parentView == null ? view : parentView;
        if (result.isSuccess()) {
            target.showSuccessNotification(ResManager.loadKDString("操作成功。", "SoeAbstractFormPlugin_1",
                "sihc-soebs-business", new Object[0]));
        } else {
            target.showOperationResult(result);
        }
        // The parent is refreshed and its actions are sent with this response, so the refreshed
        // list reaches the client as the dialog closes.
        if (parentView != null) {
            parentView.invokeOperation("refresh");
            view.sendFormAction(parentView);
        }
        // Reached whether the operation succeeded or failed, so any outcome of the run closes the
        // dialog.
        view.close();
    }

    /** Names the operation, entity and records a pre-check runs; nothing named: no pre-check. */
    public void beforeCheckAuthor(BeforeCheckAuthorEventArgs eventArgs) {
    }

    /** The operation of the pre-check has run; the key its result is reported under may be renamed. */
    public void preAfterDoOperation(PreAfterDoOperationEventArgs preAfterDoOperationEventArgs) {
    }

    /** The result of the pre-check's operation before it is shown; its messages may be rewritten. */
    public void updateOperationResult(OperationResult operationResult, String operationKey) {
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
    }
}
