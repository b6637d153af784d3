// Stand-in for the platform: the current user.
package kd.bos.servicehelper.user;

import host.Run;

public class UserServiceHelper {
    public static long getCurrentUserId() {
        return Run.userId;
    }

    /** A user's details (id, name) from the stored bos_user rows. */
    public static java.util.Map<String, Object> getUserInfoByID(long userId) {
        java.util.Map<String, Object> info = new java.util.HashMap<>();
        kd.bos.dataentity.entity.DynamicObject user = Run.store.find("bos_user", userId);
        info.put("id", userId);
        info.put("name", user == null ? null : user.getString("name"));
        return info;
    }
}
