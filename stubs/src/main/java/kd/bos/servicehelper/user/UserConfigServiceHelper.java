// Stand-in for the platform: a user's saved settings of a form (such as its list columns).
package kd.bos.servicehelper.user;

import host.Run;

public class UserConfigServiceHelper {
    /**
     * Only logs; nothing is cleared.
     */
    public static void clearSetting(long userId, String formId) {
        Run.log("clearSetting user " + userId + " " + formId);
    }
}
