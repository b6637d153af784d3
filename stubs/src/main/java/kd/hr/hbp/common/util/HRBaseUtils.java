// Stand-in for the platform: HR base texts.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.resource.ResManager;

public class HRBaseUtils {
    /** The message shown when the user lacks the permission of an operation. */
    public static String getNoPermMsg() {
        return ResManager.loadKDString("无权限执行该操作。", "HRBaseUtils_0", "hrmp-hbp-common");
    }
}
