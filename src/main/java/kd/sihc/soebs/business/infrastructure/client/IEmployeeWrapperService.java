/*
 * Contract for reading employees, either by user or by a list of ids, with the implementation
 * resolved through getInstance.
 */
package kd.sihc.soebs.business.infrastructure.client;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * The employees (hrpi_employee) of the HR person system.
 */
public interface IEmployeeWrapperService {
    /**
     * Looked up through ServiceFactory by this interface type.
     */
    static IEmployeeWrapperService getInstance() {
        return ServiceFactory.getService(IEmployeeWrapperService.class);
    }

    /**
     * The current employee record of a user, or null.
     */
    DynamicObject queryEmployeeByUser(long userId);

    /**
     * The employees with these ids; selectFields names the fields wanted (null: all).
     */
    DynamicObject[] queryEmployeesByIds(List<Long> employeeIds, String selectFields);
}
