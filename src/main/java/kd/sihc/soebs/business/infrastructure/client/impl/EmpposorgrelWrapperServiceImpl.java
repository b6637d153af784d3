package kd.sihc.soebs.business.infrastructure.client.impl;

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
        return EMPPOSORGREL_HELPER.query("id,employee,company,adminorg,position,stdposition,job", new QFilter[]{
            new QFilter("assignment", "in", assignmentIds), new QFilter("isprimary", "=", "1"),
            new QFilter("iscurrentversion", "=", "1"), new QFilter("businessstatus", "=", "1")});
    }
}
