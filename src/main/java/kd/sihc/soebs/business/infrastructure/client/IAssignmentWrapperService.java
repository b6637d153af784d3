/*
 * Contract for reading an employee's primary assignment and an assignment's service length;
 * callers get the implementation through getInstance.
 */
package kd.sihc.soebs.business.infrastructure.client;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * The assignments (hrpi_assignment) of the HR person system and their service lengths (hrpi_perserlen).
 */
public interface IAssignmentWrapperService {
    /**
     * Resolves the implementation through ServiceFactory by this interface type, so callers do not
     * name the implementing class.
     */
    static IAssignmentWrapperService getInstance() {
        return ServiceFactory.getService(IAssignmentWrapperService.class);
    }

    /**
     * The primary assignment (isprimary 1, current version) of an employee, or null; selectFields
     * names the fields wanted.
     */
    DynamicObject queryPrimaryAssignmentByEmployeeId(long employeeId, String selectFields);

    /**
     * The service length of an assignment, or null; selectFields names the fields wanted (null: all).
     */
    DynamicObject queryPerserlenByAssignmentId(long assignmentId, String selectFields);
}
