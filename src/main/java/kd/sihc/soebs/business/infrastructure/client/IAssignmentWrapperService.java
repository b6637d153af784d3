package kd.sihc.soebs.business.infrastructure.client;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * The assignments (hrpi_assignment) of the HR person system.
 */
public interface IAssignmentWrapperService {
    static IAssignmentWrapperService getInstance() {
        return ServiceFactory.getService(IAssignmentWrapperService.class);
    }

    /** The employee's primary assignment in effect with the selected fields; null when none. */
    DynamicObject queryPrimaryAssignmentByEmployeeId(Long employeeId, String select);
}
