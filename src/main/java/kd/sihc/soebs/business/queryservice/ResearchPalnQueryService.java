/*
 * Collects the researched people of one research unit by loading the whole plan and scanning its
 * units.
 */
package kd.sihc.soebs.business.queryservice;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Reads the research plans (soebs_researchplan): their research units (replanentry) and the people
 * researched under each unit (replanentity).
 */
public class ResearchPalnQueryService {
    private static final HRBaseServiceHelper RESEARCH_PLAN_HELPER = new HRBaseServiceHelper("soebs_researchplan");

    /** The people researched in this unit of the plan, each row with its employee and position (empposorgrel). */
    public List<DynamicObject> queryResearcherDetail(Long planId, Long adminOrgId) {
        List<DynamicObject> researchers = new ArrayList<>();
        DynamicObject plan = RESEARCH_PLAN_HELPER.loadSingle(planId);
        // A missing plan gives an empty list, not null.
        if (plan == null) {
            return researchers;
        }
        for (DynamicObject unit : plan.getDynamicObjectCollection("replanentry")) {
            // The Long is unboxed here, so ids compare by value, and a null adminOrgId matches
            // nothing. Rows of every unit with that org are appended in unit order.
            if (adminOrgId != null && adminOrgId == unit.getLong("adminorg.id")) {
                researchers.addAll(unit.getDynamicObjectCollection("replanentity"));
            }
        }
        return researchers;
    }
}
