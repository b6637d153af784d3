// Stand-in for the platform: what every event of an entry import carries: the form's view and model.
package kd.hrmp.hies.multientry.common.plugin.impt;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

public class ImportEventArgs {
    private final IFormView formView;

    public ImportEventArgs(IFormView formView) {
        this.formView = formView;
    }

    public IFormView getFormView() {
        return formView;
    }

    public IDataModel getDataModel() {
        return formView.getModel();
    }
}
