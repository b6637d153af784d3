// Stand-in for the platform: whether the current user holds a permission item on an entity (the perm rows).
package kd.sdk.hr.hspm.common.utils;

import host.Perm;
import host.Run;
import kd.bos.form.IFormView;

public class CommonUtil {
    public static boolean hasPerm(String entityId, String permItem, String appNumber, IFormView view) {
        return !Perm.grants(Run.userId, entityId, permItem).isEmpty();
    }
}
