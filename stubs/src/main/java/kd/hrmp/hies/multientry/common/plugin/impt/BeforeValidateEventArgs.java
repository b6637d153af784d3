// Stand-in for the platform: an event of an entry import.
package kd.hrmp.hies.multientry.common.plugin.impt;

import kd.bos.form.IFormView;

public class BeforeValidateEventArgs extends ImportEventArgs {
    public BeforeValidateEventArgs(IFormView formView) {
        super(formView);
    }
}
