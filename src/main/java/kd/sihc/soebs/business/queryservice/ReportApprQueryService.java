/*
 * Loads one report bill of backup cadres by its id through a shared helper. The whole bill is
 * loaded, so callers can read any of its fields.
 */
package kd.sihc.soebs.business.queryservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Reads the report bills of backup cadres (soebs_reportappr).
 */
public class ReportApprQueryService {
    private static final HRBaseServiceHelper REPORT_APPR_HELPER = new HRBaseServiceHelper("soebs_reportappr");

    /** The report bill with this id, with its status and creator; null when there is none. */
    public DynamicObject getReportApprById(Long id) {
        return REPORT_APPR_HELPER.loadSingle(id);
    }
}
