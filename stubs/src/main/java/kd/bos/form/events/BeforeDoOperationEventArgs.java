// Stand-in for the platform: fired before an operation runs; its source is the FormOperate.
package kd.bos.form.events;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.operate.FormOperate;

public class BeforeDoOperationEventArgs extends CancelEventArgs {
    public BeforeDoOperationEventArgs(Object source) {
        super(source);
    }

    public String getOperateKey() {
        return ((FormOperate) getSource()).getOperateKey();
    }

    public ListSelectedRowCollection getListSelectedData() {
        return ((FormOperate) getSource()).getListSelectedData();
    }

    public DynamicObject[] getDataEntities() {
        return ((FormOperate) getSource()).getDataEntities();
    }

    /** The rows the operation goes on with (the operation's own; logged there). */
    public void setListSelectedData(ListSelectedRowCollection rows) {
    }
}
