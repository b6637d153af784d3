// Stand-in for the platform: an event of an entry import.
package kd.hrmp.hies.multientry.common.plugin.impt;

import kd.bos.form.IFormView;

public class BeforeQueryRefBdEventArgs extends ImportEventArgs {
    public BeforeQueryRefBdEventArgs(IFormView formView) {
        super(formView);
    }
}
