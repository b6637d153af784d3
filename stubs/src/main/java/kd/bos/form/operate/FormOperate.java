// Stand-in for the platform: an operation invoked from a form or list.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.list.IListView;

public class FormOperate extends AbstractOperate {
    private IFormView view;
    private OperateOption replacedOption;

    public FormOperate(String operateKey, OperateOption option, DynamicObject[] dataEntities) {
        super(operateKey, option, dataEntities);
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    /** The list rows the operation runs on: the list's selection (none on a form). */
    public ListSelectedRowCollection getListSelectedData() {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        if (view instanceof IListView) {
            rows.addAll(((IListView) view).getSelectedRows());
        }
        return rows;
    }

    /** The focused list row: the first selected one (null on a form or with nothing selected). */
    public kd.bos.entity.datamodel.ListSelectedRow getListFocusRow() {
        ListSelectedRowCollection rows = getListSelectedData();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The rows the operation goes on with; logged. */
    public void setListSelectedData(ListSelectedRowCollection rows) {
        host.Run.log("operation " + getOperateKey() + " rows " + rows);
    }

    /** The permission item the operation checks: its own key's item. */
    public String getPermissionItemId() {
        return getOperateKey();
    }

    /** The options the operation runs with, as a plug-in set them (logged). */
    public void setOption(OperateOption option) {
        replacedOption = option;
        ((kd.bos.mvc.form.FormView) view).log("operation " + getOperateKey() + " option " + option);
    }

    @Override
    public OperateOption getOption() {
        return replacedOption == null ? super.getOption() : replacedOption;
    }

    /** The operation's name, from the form metadata ("operationNames": {"key": "name"}), or null. */
    @Override
    public kd.bos.dataentity.entity.ILocaleString getOperateName() {
        com.alibaba.fastjson.JSONObject names = view instanceof kd.bos.mvc.form.FormView
                ? ((kd.bos.mvc.form.FormView) view).getMeta().json().getJSONObject("operationNames") : null;
        return names == null || names.getString(getOperateKey()) == null ? null
                : new kd.bos.dataentity.entity.LocaleString(names.getString(getOperateKey()));
    }
}
