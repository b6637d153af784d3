/*
 * Answers the assignment queries with one filtered read each, through an HRBaseServiceHelper bound
 * to each entity.
 */
package kd.sihc.soebs.business.infrastructure.client.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.infrastructure.client.IAssignmentWrapperService;

/**
 * Reads the assignments from hrpi_assignment and their service lengths from hrpi_perserlen.
 */
public class AssignmentWrapperServiceImpl implements IAssignmentWrapperService {
    /**
     * The helpers are built once and shared by all calls.
     */
    private static final HRBaseServiceHelper ASSIGNMENT_HELPER = new HRBaseServiceHelper("hrpi_assignment");

    private static final HRBaseServiceHelper PERSERLEN_HELPER = new HRBaseServiceHelper("hrpi_perserlen");

    @Override
    public DynamicObject queryPrimaryAssignmentByEmployeeId(long employeeId, String selectFields) {
        // All three filters must hold, and selectFields is passed on unchanged, with no default.
        return ASSIGNMENT_HELPER.queryOriginalOne(selectFields, new QFilter[]{new QFilter("employee.id", "=", employeeId),
            new QFilter("isprimary", "=", "1"), new QFilter("iscurrentversion", "=", "1")});
    }

    @Override
    public DynamicObject queryPerserlenByAssignmentId(long assignmentId, String selectFields) {
        // A null selectFields reads only id and joinworktime, not every field; the assignment is
        // matched by its id.
        return PERSERLEN_HELPER.queryOriginalOne(selectFields == null ? "id,joinworktime" : selectFields,
            new QFilter[]{new QFilter("assignment", "=", assignmentId)});
    }
}
