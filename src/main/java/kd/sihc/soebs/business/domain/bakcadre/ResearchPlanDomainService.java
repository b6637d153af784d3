/*
 * Loads research plans (soebs_researchplan) whole, entries included, by id.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The research plans of reserve cadres (soebs_researchplan).
 */
public class ResearchPlanDomainService {
    private static final HRBaseServiceHelper RESEARCH_PLAN_HELPER = new HRBaseServiceHelper("soebs_researchplan");

    /** The plans with these ids, whole: their units and researchers. */
    public DynamicObject[] queryResearchPlanDetail(List<Long> planIds) {
        // The ids are passed as a plain array to load the complete plans.
        return RESEARCH_PLAN_HELPER.loadDynamicObjectArray(planIds.toArray());
    }
}
