/*
 * Contract for reading primary position relations, either by assignment or, for on-duty relations,
 * by employee. The single-employee method returns at most one relation, while the list methods
 * return every match for the ids given.
 */
package kd.sihc.soebs.business.infrastructure.client;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * The position relations (hrpi_empposorgrel) of the HR person system: an employee's company,
 * department, position and job.
 */
public interface IEmpposorgrelWrapperService {
    /**
     * Looked up through ServiceFactory by this interface type, like the other wrapper services.
     */
    static IEmpposorgrelWrapperService getInstance() {
        return ServiceFactory.getService(IEmpposorgrelWrapperService.class);
    }

    /**
     * The primary position relations in effect (current version, business status 1) of these
     * assignments.
     */
    DynamicObject[] queryPrimaryEmpPosOrgRelByAssignmentIds(List<Long> assignmentIds);

    /**
     * The on-duty primary position relation in effect of the employee, with the selected fields
     * (null: company, adminorg, position, job); null when none.
     */
    DynamicObject queryOnDutyPrimaryEmpPosOrgRelByEmployeeId(long employeeId, String select);

    /** The on-duty primary position relations in effect of these employees, with the selected fields. */
    DynamicObject[] queryOnDutyPrimaryEmpPosOrgRelByEmployeeIds(List<Long> employeeIds, String select);
}
