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

    /**
     * The primary assignment of an employee with the fields named, or null.
     */
    DynamicObject queryPrimaryAssignmentByEmployeeId(long employeeId, String selectFields);
}
