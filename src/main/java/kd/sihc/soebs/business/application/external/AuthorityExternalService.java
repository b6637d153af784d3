package kd.sihc.soebs.business.application.external;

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
        return (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService",
            "getUserAdminOrgsF7", params);
    }
}
