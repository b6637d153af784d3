// Stand-in for the platform: the HR person system's service over an employee's attached records; the
// credentials are hrpi_percre rows (employee, credentialstype, number).
package kd.hrmp.hrpi.business.application.service;

import host.Run;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface IEmployeeAttApplicationService {
    static IEmployeeAttApplicationService getInstance() {
        return new IEmployeeAttApplicationService() {
        };
    }

    default int countCreByEmployeeId(long employeeId) {
        return Run.store.select("hrpi_percre", new QFilter[]{new QFilter("employee", "=", employeeId)}, null).size();
    }

    /** The on-board employees (hrpi_employee "hired" not false) holding a credential of that type and
     * number other than the credential percreId. */
    default DynamicObject[] getOnBoardEmployeesIfPkIdNotInDB(Long percreId, Long typeId, String cardNo) {
        return Run.store.select("hrpi_percre", new QFilter[]{new QFilter("credentialstype", "=", typeId),
            new QFilter("number", "=", cardNo), new QFilter("id", "!=", percreId)}, null).stream()
                .map(percre -> Run.store.find("hrpi_employee", percre.getLong("employee.id")))
                .filter(employee -> employee != null && (employee.get("hired") == null || employee.getBoolean("hired")))
                .toArray(DynamicObject[]::new);
    }

    default boolean isExistsByCredentialstype(long pkId, long employeeId, long typeId) {
        return !Run.store.select("hrpi_percre", new QFilter[]{new QFilter("employee", "=", employeeId),
            new QFilter("credentialstype", "=", typeId), new QFilter("id", "!=", pkId)}, null).isEmpty();
    }
}
