/*
 * Reads employees from one entity: the current version for a user, or by ids, either as an array
 * or as a map keyed by id that is built on the array query.
 */
package kd.sihc.soebs.business.infrastructure.client.impl;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;

/**
 * Reads the employees from hrpi_employee.
 */
public class EmployeeWrapperServiceImpl implements IEmployeeWrapperService {
    private static final HRBaseServiceHelper EMPLOYEE_HELPER = new HRBaseServiceHelper("hrpi_employee");

    @Override
    public DynamicObject queryEmployeeByUser(long userId) {
        // The current-version filter keeps a user's older employee versions out of the result.
        return EMPLOYEE_HELPER.loadDynamicObject(new QFilter[]{new QFilter("user", "=", userId),
            new QFilter("iscurrentversion", "=", "1")});
    }

    @Override
    public DynamicObject[] queryEmployeesByIds(List<Long> employeeIds, String selectFields) {
        return EMPLOYEE_HELPER.query(selectFields, new QFilter("id", "in", employeeIds).toArray());
    }

    /**
     * The employees with these ids by id; selectFields names the fields wanted (null: all).
     */
    public Map<Long, DynamicObject> queryEmployeeByIds(List<Long> employeeIds, String selectFields) {
        Map<Long, DynamicObject> employees = new LinkedHashMap<>();
        // A LinkedHashMap keeps the query's order; ids with no employee get no entry, and a
        // repeated id keeps its last row.
        Arrays.stream(queryEmployeesByIds(employeeIds, selectFields)).forEach(employee -> employees.put(employee.getLong("id"), employee));
        return employees;
    }
}
