// Stand-in for the platform: the current user.
package kd.bos.servicehelper.user;

import host.Run;

public class UserServiceHelper {
    public static long getCurrentUserId() {
        return Run.userId;
    }
}
