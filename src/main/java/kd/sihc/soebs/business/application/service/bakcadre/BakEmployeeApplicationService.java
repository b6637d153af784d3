package kd.sihc.soebs.business.application.service.bakcadre;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The people and organisations of reserve cadres.
 */
public class BakEmployeeApplicationService {
    private static final HRBaseServiceHelper ADMIN_ORG_HELPER = new HRBaseServiceHelper("haos_adminorghr");

    /** The managing orgs (admin orgs) with these ids; none for no ids. */
    public DynamicObject[] getManageorgObjects(List<Long> orgIds) {
        if (orgIds == null || orgIds.isEmpty()) {
            return new DynamicObject[0];
        }
        return ADMIN_ORG_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", orgIds)});
    }
}
