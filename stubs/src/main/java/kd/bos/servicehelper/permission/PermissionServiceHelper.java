// Stand-in for the platform: permission checks, answered from the run's "perm" rows (host.Perm).
package kd.bos.servicehelper.permission;

import java.util.List;

import host.Perm;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.permission.api.HasPermOrgResult;

public class PermissionServiceHelper {
    /**
     * appId is ignored in this stub, unlike the platform; any of the user's perm rows for the
     * entity and item grants.
     */
    public static boolean checkPermission(long userId, String appId, String entity, String permItem) {
        return !Perm.grants(userId, entity, permItem).isEmpty();
    }

    /**
     * includeSub is ignored here.
     */
    public static HasPermOrgResult getUserHasPermOrgs(long userId, boolean includeSub) {
        List<DynamicObject> grants = Perm.grants(userId, null, null);
        return new HasPermOrgResult(Perm.all(grants), Perm.orgs(grants));
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entity, String permItem) {
        List<DynamicObject> grants = Perm.grants(userId, entity, permItem);
        return new HasPermOrgResult(Perm.all(grants), Perm.orgs(grants));
    }

    /** Whether the user holds the permission item on the entity (in an org of the view type). */
    public static boolean hasSpecificPerm(long userId, String orgViewType, String appId, String entity, String permItem) {
        return !Perm.grants(userId, entity, permItem).isEmpty();
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entity, String permItem) {
        return getAllPermOrgs(userId, appId, entity, permItem);
    }

    public static boolean hasSpecificPerm(long userId, String appId, String entity, String permItem) {
        return !Perm.grants(userId, entity, permItem).isEmpty();
    }
}
