/*
 * Handles the dialog that stops research tasks. It listens for clicks on the OK button. Before any
 * operation runs, it reads the "ids" parameter that the opener passed in and attaches its text to
 * the operation as the option variable STOPTASKID.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researchtask;

import java.util.EventObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 终止调研任务插件
 *
 */

public final class BakResearchStopTaskPlugin extends AbstractFormPlugin {

    private static final String BTN_OK = "btnok";

    @Override
    public void registerListener(final EventObject eventObject) {
        super.registerListener(eventObject);
        addClickListeners(new String[]{BTN_OK});
    }

    @Override
    public void click(final EventObject evt) {
        super.click(evt);
    }

    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormShowParameter parameter = this.getView().getFormShowParameter();
        // The opener must set the "ids" parameter; if it is missing, the toString call below
        // throws a NullPointerException.
        Object ids = parameter.getCustomParam("ids");
        FormOperate source = (FormOperate) args.getSource();
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("STOPTASKID", ids.toString());
        source.setOption(operateOption);
    }
}
