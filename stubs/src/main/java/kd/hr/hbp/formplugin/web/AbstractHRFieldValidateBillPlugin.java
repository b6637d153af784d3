// Stand-in for the platform: validates a bill's HR fields on the way to a save; an empty HR field
// stops the save with a tip.
package kd.hr.hbp.formplugin.web;

import java.util.Set;

import kd.bos.form.events.BeforeDoOperationEventArgs;

public abstract class AbstractHRFieldValidateBillPlugin extends HRDataBaseEdit {
    public abstract Set<String> getHRFields();

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        if (!"save".equals(e.getOperateKey())) {
            return;
        }
        for (String field : getHRFields()) {
            Object value = getModel().getValue(field);
            if (value == null || "".equals(value)) {
                getView().showTipNotification(String.format("请填写“%s”。", field));
                e.setCancel(true);
                return;
            }
        }
    }
}
