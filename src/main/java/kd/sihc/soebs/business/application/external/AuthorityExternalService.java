/*
 * Reaches the hrcs permission service through HRMServiceHelper.invokeHRMPService, which takes the
 * service interface and method names as strings and an Object array of arguments, and casts the
 * answer to the expected type. Both methods are static on a holder that cannot be instantiated,
 * and nothing is kept between calls.
 */
package kd.sihc.soebs.business.application.external;

import java.util.HashMap;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

/**
 * The data permissions of the HR permission system.
 */
public final class AuthorityExternalService {
    private AuthorityExternalService() {
    }

    /**
     * The admin orgs a user may pick in an F7 field: params are the user id, the app id, the
     * entity, the permission item, the field and a map of extra options.
     */
    public static AuthorizedOrgResult getUserAdminOrgsF7(Object[] params) {
        // The array is passed on without checks on its length or content; an answer of another
        // type fails the cast with ClassCastException.
        return (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService",
            "getUserAdminOrgsF7", params);
    }

    /**
     * The data rule of the current user on an entity for a permission item, as a filter; null when no rule
     * limits the user.
     */
    public static QFilter getDataRule(String entityNumber, String appId, String permItemId, Object options) {
        // The user id comes from the request context, so the rule is always that of whoever runs
        // the current request. A null options is replaced by an empty map, so the remote side
        // always receives a map.
        Object[] params = {RequestContext.get().getCurrUserId(), appId, entityNumber, permItemId,
            options == null ? new HashMap<String, Object>() : options};
        return (QFilter) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService", "getDataRule", params);
    }
}
