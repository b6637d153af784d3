package kd.sihc.soebs.business.domain.roster;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The display fields of report view plans (entry detailshowentity of soebs_reportplan).
 */
public class ReportDisplayDomainService {
    private static final HRBaseServiceHelper PLAN_HELPER = new HRBaseServiceHelper("soebs_reportplan");

    /**
     * The plan's display fields in row order: field node id (shownodeid) -> display name.
     */
    public static Map<String, String> getField(Long planId) {
        Map<String, String> fields = new LinkedHashMap<>();
        DynamicObject plan = PLAN_HELPER.loadSingle(planId);
        if (plan == null) {
            return fields;
        }
        for (DynamicObject row : plan.getDynamicObjectCollection("detailshowentity")) {
            fields.put(row.getString("shownodeid"), row.getString("displayalias"));
        }
        return fields;
    }
}
