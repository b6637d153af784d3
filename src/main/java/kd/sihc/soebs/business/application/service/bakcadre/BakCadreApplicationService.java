/*
 * Finds an employee's organisation by reading the org reference of the primary assignment through
 * the assignment wrapper. Instances come from ServiceFactory and hold no state.
 */
package kd.sihc.soebs.business.application.service.bakcadre;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.infrastructure.client.IAssignmentWrapperService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * Reserve-cadre files as the forms create them.
 */
public class BakCadreApplicationService {
    public static BakCadreApplicationService getInstance() {
        return ServiceFactory.getService(BakCadreApplicationService.class);
    }

    /** The org the employee belongs to: the HR org (org) of the primary assignment; null when none. */
    public DynamicObject getOrgByEmployeeId(long employeeId) {
        // Only id and org are requested, and org is the only field read here.
        DynamicObject assignment = IAssignmentWrapperService.getInstance().queryPrimaryAssignmentByEmployeeId(employeeId, "id,org");
        return assignment == null ? null : assignment.getDynamicObject("org");
    }
}
