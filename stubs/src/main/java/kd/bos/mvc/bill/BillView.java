// Stand-in for the platform: the view of a bill (edit) form.
package kd.bos.mvc.bill;

import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;

public class BillView extends FormView {
    public BillView(FormShowParameter showParameter) {
        super(showParameter);
    }
}
