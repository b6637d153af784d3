/*
 * A mix-in for list plug-ins with one check for each cancellable event type, an operation or a
 * toolbar click. Both checks show the same localized tip and return true when they cancel, so the
 * caller can stop its own handling at once.
 */
package kd.sihc.soebs.formplugin.web.common;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;

/**
 * 列表操作前的选中数据校验
 */
public interface ListSelectCountCheck {

    /**
     * 没有选中数据时提示并取消操作，返回 true；有选中数据时返回 false
     */
    default boolean listSelectCountCheck(IFormView view, BeforeDoOperationEventArgs args, ListSelectedRowCollection selectedRows) {
        // A null selection counts as empty.
        if (selectedRows == null || selectedRows.isEmpty()) {
            view.showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "ListSelectCountCheck_0", "sihc-soebs-formplugin"));
            args.setCancel(true);
            return true;
        }
        return false;
    }

    /**
     * 工具栏按钮点击前：没有选中数据时提示并取消点击，返回 true；有选中数据时返回 false
     */
    default boolean listSelectCountCheck(IFormView view, BeforeItemClickEvent evt, ListSelectedRowCollection selectedRows) {
        // This check cancels the toolbar click, so the operation behind the button is never
        // started.
        if (selectedRows == null || selectedRows.isEmpty()) {
            view.showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "ListSelectCountCheck_0", "sihc-soebs-formplugin"));
            evt.setCancel(true);
            return true;
        }
        return false;
    }
}
