// Stand-in for the platform: the employee service of the HR master data (hrpi_employee rows).
package kd.hrmp.hrpi.business.application.service;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import host.Run;
import kd.bos.dataentity.entity.DynamicObject;

public interface IEmployeeApplicationService {
    static IEmployeeApplicationService getInstance() {
        return new IEmployeeApplicationService() {
        };
    }

    /** Per stored employee: whether it is hired (its "ishired" flag). */
    default Map<Long, Boolean> checkEmployeeIsHired(Set<Long> employeeIds) {
        Map<Long, Boolean> hired = new HashMap<>();
        for (Long id : employeeIds) {
            DynamicObject employee = Run.store.find("hrpi_employee", id);
            if (employee != null) {
                hired.put(id, employee.getBoolean("ishired"));
            }
        }
        return hired;
    }
}
