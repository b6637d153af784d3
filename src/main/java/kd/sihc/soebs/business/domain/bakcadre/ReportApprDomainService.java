/*
 * Loads backup-cadre report bills (soebs_reportappr) by id.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The report bills of backup cadres (soebs_reportappr) that researchers were reported with.
 */
public class ReportApprDomainService {
    private static final HRBaseServiceHelper REPORT_APPR_HELPER = new HRBaseServiceHelper("soebs_reportappr");

    /** The report bill with this id (bill number, subject, dates, report org, manage org); null when there is none. */
    public DynamicObject queryResearcherAppr(long reportApprId) {
        // loadSingle returns the whole bill, not just selected fields.
        return REPORT_APPR_HELPER.loadSingle(reportApprId);
    }
}
