// Stand-in for the platform: an event of an entry import.
package kd.hrmp.hies.multientry.common.plugin.impt;

import kd.bos.form.IFormView;

public class AfterInitContextArgs extends ImportEventArgs {
    public AfterInitContextArgs(IFormView formView) {
        super(formView);
    }
}
