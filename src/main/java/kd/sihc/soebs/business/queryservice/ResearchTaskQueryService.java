/*
 * Loads research tasks by id, whole, for callers that then read each task's plan.
 */
package kd.sihc.soebs.business.queryservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Queries of the research tasks of reserve cadres.
 */
public class ResearchTaskQueryService {
    private static final HRBaseServiceHelper RESEARCH_TASK_HELPER = new HRBaseServiceHelper("soebs_researchtask");

    /** The research tasks with these ids, each with its plan (researchplan). */
    public DynamicObject[] queryResearchTasks(List<Long> taskIds) {
        // The id list becomes the primary key array the helper loads by.
        return RESEARCH_TASK_HELPER.loadDynamicObjectArray(taskIds.toArray());
    }
}
