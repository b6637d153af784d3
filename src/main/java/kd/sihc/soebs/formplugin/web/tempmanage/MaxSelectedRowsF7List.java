/*
 * Selection-list plugin that blocks the OK button when too many rows are selected.
 * registerListener hooks btnok, and beforeClick asks isCancel whether to cancel the click.
 * isCancel reads the limit from the maxSelectNumber custom show parameter, or uses 200 when it is
 * absent. handleOutMaxSelectNum compares that limit with the rows selected in billlistap and shows
 * a tip when it is exceeded.
 */
package kd.sihc.soebs.formplugin.web.tempmanage;

import java.util.EventObject;
import java.util.Locale;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * 列表选择控件：选择数量超过设置的最大数量时，弹出提示并取消确定。
 *
 *  */
public final class MaxSelectedRowsF7List extends AbstractListPlugin {
    /**
     * 要选择的最大行数
     */
    private static final String  KEY_MAXSELECTNUMBER ="maxSelectNumber";
    /**
     * 确定按钮
     */
    private static final String BTN_OK ="btnok";

    @Override
    public void registerListener(EventObject ee) {
        super.registerListener(ee);
        // Without this registration, beforeClick would not be raised for the OK button.
        this.addClickListeners(BTN_OK);
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        final Control ctrl = (Control)evt.getSource();
        if (this.isCancel(ctrl)) {
            evt.setCancel(true);
        }

    }

    /**
     * 是否取消
     * @param ctrl 控件
     * @return
     */
    private boolean isCancel(Control ctrl) {
        if (BTN_OK.equals(ctrl.getKey())) {
            final Object maxSelectNumberObj = this.getView().getFormShowParameter().getCustomParam(KEY_MAXSELECTNUMBER);
            if (maxSelectNumberObj != null) {
                // The parameter is parsed from its string form, so both "50" and the Integer 50
                // give 50; a non-numeric value makes parseInt throw.
                final int maxSelectNumber = Integer.parseInt(maxSelectNumberObj.toString());
                return handleOutMaxSelectNum(this, maxSelectNumber);
            } else {
                return handleOutMaxSelectNum(this, 200);
            }
        }
        return false;
    }

    /**
     * 处理超过最大选择数量
     * @param plugin 插件
     * @param maxSelectedNums 最大选择数量
     * @return
     */
    public static boolean handleOutMaxSelectNum(AbstractListPlugin plugin, int maxSelectedNums) {
        final BillList billList = (BillList)plugin.getControl("billlistap");
        final ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        // With a limit of 50, 51 selected rows show the tip and return true, while 50 rows return
        // false.
        if (selectedRows.size() > maxSelectedNums) {
            plugin.getView().showTipNotification(String.format(Locale.ROOT,ResManager.loadKDString("最多可选择%s条数据执行。",
                    "MaxSelectedRowsF7Edit_0", "sihc-soebs-formplugin",
                    new Object[0]), maxSelectedNums));
            return true;
        }
        return false;
    }

}
