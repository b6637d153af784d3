/*
 * Looks up employees (hrpi_employee) for the backup-cadre imports by employee number and
 * employment start date, current version only.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The employees (hrpi_employee) as the backup-cadre imports find them.
 */
public class HRCSEmployeeDomainService {
    private static final HRBaseServiceHelper EMPLOYEE_HELPER = new HRBaseServiceHelper("hrpi_employee");

    /**
     * The current employee with this employee number whose employment started on this date; null when there
     * is none.
     */
    public DynamicObject queryEmployee(String empNumber, Date startDate) {
        // All three conditions must match; only id, name, number and start date are loaded.
        return EMPLOYEE_HELPER.queryOne("id,name,empnumber,startdate", new QFilter[]{new QFilter("empnumber", "=", empNumber),
            new QFilter("startdate", "=", startDate), new QFilter("iscurrentversion", "=", "1")});
    }
}
