/*
 * Lists the org ids that cadre management-right records in soebs_manageorg refer to, read through
 * one shared helper.
 */
package kd.sihc.soebs.business.domain.manageorg;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * 干部管理权组织服务
 */
public class ManageOrgService {
    private static final HRBaseServiceHelper MANAGE_ORG_HELPER = new HRBaseServiceHelper("soebs_manageorg");

    public static ManageOrgService getInstance() {
        return ServiceFactory.getService(ManageOrgService.class);
    }

    /**
     * 干部管理权组织（soebs_manageorg）所引用的组织 id
     */
    public List<Long> getManageOrgByRef() {
        // Reads every record with no filter and drops repeated org ids, so an org referenced by
        // several records appears only once, in first-seen order.
        return Arrays.stream(MANAGE_ORG_HELPER.query("manageorg", new QFilter[0]))
            .map(manageOrg -> manageOrg.getLong("manageorg.id")).distinct().collect(Collectors.toList());
    }
}
