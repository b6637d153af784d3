package kd.sihc.soebs.business.domain.bakcadre;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Reserve-cadre research: the organisations it is managed by.
 */
public class BakResearchDomainService {
    private static final HRBaseServiceHelper ADMIN_ORG_HELPER = new HRBaseServiceHelper("haos_adminorghr");

    /** The admin orgs with these ids, in the order of the ids. */
    public List<DynamicObject> queryAdminOrgByIds(List<Long> orgIds) {
        DynamicObject[] orgs = ADMIN_ORG_HELPER.query("id,number,name", new QFilter[]{new QFilter("id", "in", orgIds)});
        Arrays.sort(orgs, (a, b) -> Integer.compare(orgIds.indexOf(a.getLong("id")), orgIds.indexOf(b.getLong("id"))));
        return Arrays.asList(orgs);
    }
}
