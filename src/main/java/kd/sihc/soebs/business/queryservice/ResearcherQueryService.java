/*
 * Loads researcher records by id in one call, whole, so their recommendations and report bill id
 * are at hand.
 */
package kd.sihc.soebs.business.queryservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Queries of the researchers who survey reserve cadres.
 */
public class ResearcherQueryService {
    private static final HRBaseServiceHelper RESEARCHER_HELPER = new HRBaseServiceHelper("soebs_researchernew");

    /** The researchers with these ids, with their recommendations (recominfo) and report bill (reportapprid). */
    public DynamicObject[] queryResearchers(List<Long> researcherIds) {
        return RESEARCHER_HELPER.loadDynamicObjectArray(researcherIds.toArray());
    }
}
