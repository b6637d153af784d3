package kd.sihc.soebs.business.domain.roster;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Report view plans (soebs_reportplan).
 */
public class ReportPlanDomainService {
    private static final HRBaseServiceHelper PLAN_HELPER = new HRBaseServiceHelper("soebs_reportplan");

    /**
     * Whether another plan of this type, and of this report classify when one is given, already
     * has the name.
     */
    public static boolean isExist(String type, String name, Long id, Long reportClassifyId) {
        QFilter filter = new QFilter("type", "=", type).and(new QFilter("name", "=", name));
        if (id != null && id != 0L) {
            filter.and(new QFilter("id", "!=", id));
        }
        if (reportClassifyId != null) {
            filter.and(new QFilter("subtype", "=", reportClassifyId));
        }
        return PLAN_HELPER.isExists(filter);
    }
}
