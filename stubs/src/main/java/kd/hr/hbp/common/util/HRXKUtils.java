// Stand-in for the platform: tells whether the run is in the XK environment (setting "xk", off by default).
package kd.hr.hbp.common.util;

import host.Run;

public class HRXKUtils {
    public static boolean isXKEnvironment() {
        return Boolean.TRUE.equals(Run.settings.get("xk"));
    }
}
