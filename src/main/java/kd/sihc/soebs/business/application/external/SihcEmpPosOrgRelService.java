/*
 * Looks up the primary position relations of employees in two ways. queryMainPosByPersons reads
 * the employee records for their assignment ids and lets the position-relation wrapper find the
 * primary relations. queryMainPosByEmployee queries hrpi_empposorgrel directly by employee.
 * Instances come from ServiceFactory, and the class has no fields.
 */
package kd.sihc.soebs.business.application.external;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.bos.orm.query.QFilter;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmpposorgrelWrapperService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * The positions of people, from the HR person system.
 */
public final class SihcEmpPosOrgRelService {
    public static SihcEmpPosOrgRelService getInstance() {
        return ServiceFactory.getService(SihcEmpPosOrgRelService.class);
    }

    /**
     * The main positions (primary position relations in effect) of these people, given by their
     * employee ids.
     */
    public DynamicObject[] queryMainPosByPersons(List<Long> employeeIds) {
        // Only id and assignment are loaded, because only the assignment id is needed for the next
        // lookup; the assignment ids keep the order of the employee array.
        DynamicObject[] employees = IEmployeeWrapperService.getInstance().queryEmployeesByIds(employeeIds, "id,assignment");
        List<Long> assignmentIds = Arrays.stream(employees).map(employee -> employee.getLong("assignment.id"))
            .collect(Collectors.toList());
        return IEmpposorgrelWrapperService.getInstance().queryPrimaryEmpPosOrgRelByAssignmentIds(assignmentIds);
    }

    /** The main positions (primary position relations in effect) of these employees, given by their ids. */
    public DynamicObject[] queryMainPosByEmployee(List<?> employeeIds) {
        // All four filters must hold: the employee is in the list, the relation is primary, it is
        // the current version and its business status is 1. A new helper is built on every call.
        return new HRBaseServiceHelper("hrpi_empposorgrel").query("id,employee,company,adminorg,position,job", new QFilter[]{
            new QFilter("employee", "in", employeeIds), new QFilter("isprimary", "=", "1"),
            new QFilter("iscurrentversion", "=", "1"), new QFilter("businessstatus", "=", "1")});
    }
}
