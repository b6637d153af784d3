// Stand-in for the platform: person-file helpers. Editing info groups before hiring is a setting
// ("allowInfoClassifyEdit", off by default); a generated avatar is a path named after the person.
package kd.sdk.hr.hspm.common.utils;

import host.Run;

public class BusinessUtils {
    public static boolean isAllowInfoClassifyEdit() {
        return Boolean.TRUE.equals(Run.settings.get("allowInfoClassifyEdit"));
    }

    public static String createAvatar(String name) {
        return "/avatar/" + name + ".png";
    }
}
