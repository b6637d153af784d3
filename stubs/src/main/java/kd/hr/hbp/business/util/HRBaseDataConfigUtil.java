// Stand-in for the platform: whether HR base data goes through approval (setting "audit", off by default).
package kd.hr.hbp.business.util;

import host.Run;

public class HRBaseDataConfigUtil {
    /**
     * Ignores entity, unlike the platform.
     */
    public static boolean getAudit(String entity) {
        return Boolean.TRUE.equals(Run.settings.get("audit"));
    }
}
