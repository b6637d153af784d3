/*
 * Reads primary, current, in-effect position relations, either by assignment with a fixed field
 * list or by employee with an extra postatus filter for on-duty relations. The single-employee
 * read reuses the list read with a one-element list.
 */
package kd.sihc.soebs.business.infrastructure.client.impl;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.infrastructure.client.IEmpposorgrelWrapperService;

/**
 * Reads the position relations from hrpi_empposorgrel.
 */
public class EmpposorgrelWrapperServiceImpl implements IEmpposorgrelWrapperService {
    private static final HRBaseServiceHelper EMPPOSORGREL_HELPER = new HRBaseServiceHelper("hrpi_empposorgrel");

    @Override
    public DynamicObject[] queryPrimaryEmpPosOrgRelByAssignmentIds(List<Long> assignmentIds) {
        // The field list is fixed here and, unlike the employee query, includes stdposition.
        return EMPPOSORGREL_HELPER.query("id,employee,company,adminorg,position,stdposition,job", new QFilter[]{
            new QFilter("assignment", "in", assignmentIds), new QFilter("isprimary", "=", "1"),
            new QFilter("iscurrentversion", "=", "1"), new QFilter("businessstatus", "=", "1")});
    }

    @Override
    public DynamicObject queryOnDutyPrimaryEmpPosOrgRelByEmployeeId(long employeeId, String select) {
        DynamicObject[] rels = queryOnDutyPrimaryEmpPosOrgRelByEmployeeIds(Collections.singletonList(employeeId), select);
        // No match gives null; with several matches the first row of the query is returned, and
        // the query sets no order.
        return rels.length == 0 ? null : rels[0];
    }

    @Override
    public DynamicObject[] queryOnDutyPrimaryEmpPosOrgRelByEmployeeIds(List<Long> employeeIds, String select) {
        // A null select falls back to id, employee, company, adminorg, position and job; postatus
        // 1 is the condition added on top of the assignment query's filters.
        return EMPPOSORGREL_HELPER.query(select == null ? "id,employee,company,adminorg,position,job" : select, new QFilter[]{
            new QFilter("employee", "in", employeeIds), new QFilter("isprimary", "=", "1"),
            new QFilter("iscurrentversion", "=", "1"), new QFilter("businessstatus", "=", "1"),
            new QFilter("postatus", "=", "1")});
    }
}
