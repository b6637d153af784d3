package kd.sihc.soebs.business.infrastructure.client.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.infrastructure.client.IAssignmentWrapperService;

/**
 * Reads the service lengths of assignments from hrpi_perserlen.
 */
public class AssignmentWrapperServiceImpl implements IAssignmentWrapperService {
    private static final HRBaseServiceHelper PERSERLEN_HELPER = new HRBaseServiceHelper("hrpi_perserlen");

    @Override
    public DynamicObject queryPerserlenByAssignmentId(long assignmentId, String selectFields) {
        return PERSERLEN_HELPER.queryOriginalOne(selectFields == null ? "id,joinworktime" : selectFields,
            new QFilter[]{new QFilter("assignment", "=", assignmentId)});
    }
}
