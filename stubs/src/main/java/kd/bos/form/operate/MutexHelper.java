// Stand-in for the platform: the edit locks of a form's data; this host takes none, so releasing is logged.
package kd.bos.form.operate;

import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormView;

public class MutexHelper {
    public static void release(IFormView view) {
        ((FormView) view).log("mutex released");
    }
}
