package kd.sihc.soebs.formplugin.web.common;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;

/**
 * A list operation that runs on the selected rows needs at least one: with none the user is told
 * and the operation is cancelled.
 */
public interface ListSelectCountCheck {
    /** True when rows are selected; otherwise shows the tip, cancels the operation and returns false. */
    default boolean listSelectCountCheck(IFormView view, BeforeDoOperationEventArgs args, ListSelectedRowCollection rows) {
        if (rows == null || rows.isEmpty()) {
            view.showTipNotification(noneSelected());
            args.setCancel(true);
            return false;
        }
        return true;
    }

    /** As above, for a toolbar click before its operation starts. */
    default boolean listSelectCountCheck(IFormView view, BeforeItemClickEvent evt, ListSelectedRowCollection rows) {
        if (rows == null || rows.isEmpty()) {
            view.showTipNotification(noneSelected());
            evt.setCancel(true);
            return false;
        }
        return true;
    }

    static String noneSelected() {
        return ResManager.loadKDString("请选择要执行的数据。", "ListSelectCountCheck_0", "sihc-soebs-formplugin", new Object[0]);
    }
}
