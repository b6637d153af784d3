// Stand-in for the platform: helpers of the HR person file pages. Info-classify editing is allowed
// unless the setting "infoclassifyedit" is false; a generated avatar is a path named after the person.
package kd.sdk.hr.hspm.common.utils;

import host.Run;
import kd.bos.form.IFormView;

public class BusinessUtils {
    public static boolean isAllowInfoClassifyEdit() {
        return !Boolean.FALSE.equals(Run.settings.get("infoclassifyedit"));
    }

    /** A ticked check box (checkField) empties and locks the date field; unticked, the date is editable. */
    public static void dateChangedAfterSelected(IFormView view, String checkField, String dateField, boolean init) {
        Object checked = view.getModel().getValue(checkField);
        boolean on = Boolean.TRUE.equals(checked) || "true".equals(String.valueOf(checked)) || "1".equals(String.valueOf(checked));
        if (on && !init) {
            view.getModel().setValue(dateField, null);
        }
        view.setEnable(!on, dateField);
    }

    public static String createAvatar(String name) {
        return "/avatar/" + name + ".png";
    }
}
