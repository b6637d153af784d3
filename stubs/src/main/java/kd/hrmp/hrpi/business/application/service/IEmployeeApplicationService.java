// Stand-in for the platform: the HR person system's employee service. Employees are hrpi_employee rows
// ("hired": false for one not yet on board); their default attributes are hrpi_pernontsprop rows (employee).
package kd.hrmp.hrpi.business.application.service;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import host.Run;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface IEmployeeApplicationService {
    static IEmployeeApplicationService getInstance() {
        return new IEmployeeApplicationService() {
        };
    }

    default DynamicObject queryEmployeeInfoById(long employeeId, String selectFields) {
        return Run.store.select("hrpi_pernontsprop", new QFilter[]{new QFilter("employee", "=", employeeId)}, null)
                .stream().findFirst().orElse(null);
    }

    default Map<Long, Boolean> checkEmployeeIsHired(Set<Long> employeeIds) {
        Map<Long, Boolean> hired = new HashMap<>();
        for (Long id : employeeIds) {
            DynamicObject employee = Run.store.find("hrpi_employee", id);
            if (employee != null) {
                hired.put(id, employee.get("hired") == null || employee.getBoolean("hired"));
            }
        }
        return hired;
    }
}
