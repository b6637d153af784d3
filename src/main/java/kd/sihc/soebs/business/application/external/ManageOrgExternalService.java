/*
 * Resolves org context for the user of the current request. getCurrentUserFirstHrBu walks from
 * user to employee, to the main position relations, to the admin org and its hrbu field, and
 * returns null at the first missing link. getOrg copies the platform's permitted-org answer for an
 * entity into an AuthorizedOrgTeamResult. The admin-org helper is one static instance shared by
 * all calls, and no other state is kept.
 */
package kd.sihc.soebs.business.application.external;

import java.util.Collections;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgTeamResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;

/**
 * The organisations of the current user, from the HR organisation system.
 */
public final class ManageOrgExternalService {
    /**
     * Shared by all calls and bound to haos_adminorghr, whose hrbu field is read below.
     */
    private static final HRBaseServiceHelper ADMIN_ORG_HELPER = new HRBaseServiceHelper("haos_adminorghr");

    private ManageOrgExternalService() {
    }

    /**
     * The HR organisation (field hrbu of the admin org) that serves the admin org of the current
     * user's main position; null when the user has no employee, main position or such org.
     */
    public static DynamicObject getCurrentUserFirstHrBu() {
        DynamicObject employee = IEmployeeWrapperService.getInstance().queryEmployeeByUser(RequestContext.get().getCurrUserId());
        if (employee == null) {
            return null;
        }
        // Only one employee goes in, but several relations can come back; the first one returned
        // is used, so the choice follows the order the query gives.
        DynamicObject[] mainPositions = SihcEmpPosOrgRelService.getInstance()
            .queryMainPosByPersons(Collections.singletonList(employee.getLong("id")));
        if (HRArrayUtils.isEmpty(mainPositions)) {
            return null;
        }
        // The admin org is loaded by the id read from the relation, so that its hrbu field can be
        // read.
        DynamicObject adminOrg = ADMIN_ORG_HELPER.loadSingle(mainPositions[0].getLong("adminorg.id"));
        return adminOrg == null ? null : adminOrg.getDynamicObject("hrbu");
    }

    /**
     * The orgs of the managing-org structure (project 1040) in which the current user may query
     * (item 47150e89000000ac) the entity.
     */
    public static AuthorizedOrgTeamResult getOrg(String entityNumber, String appId) {
        // The platform answer is copied into the HR result type: the all-org flag as it is, and
        // the permitted org list under the key 1040.
        HasPermOrgResult permOrgs = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), appId,
            entityNumber, "47150e89000000ac");
        AuthorizedOrgTeamResult result = new AuthorizedOrgTeamResult();
        result.setHasAllOrgPerm(permOrgs.hasAllOrgPerm());
        result.getHasPermOrgTeamMap().put(1040L, permOrgs.getHasPermOrgs());
        return result;
    }
}
