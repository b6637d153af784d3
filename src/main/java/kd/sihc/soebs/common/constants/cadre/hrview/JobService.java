/*
 * A stateless singleton that reads jobs and job classes through two shared helpers.
 * queryJobHisinfo loads the given jobs in one query and wraps their benchmark ids in a success
 * response. querySelectJobClass also loads the jobs, then climbs each job's class chain one record
 * at a time to build a path name.
 */
package kd.sihc.soebs.common.constants.cadre.hrview;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;

/**
 * Reads the jobs of the HR job system (hbjm_jobhr) and their job classes (hbjm_jobclass).
 */
public final class JobService {
    private static final JobService INSTANCE = new JobService();

    /**
     * Both helpers are created once with the class and shared by every caller.
     */
    private static final HRBaseServiceHelper JOB_HELPER = new HRBaseServiceHelper("hbjm_jobhr");

    private static final HRBaseServiceHelper JOB_CLASS_HELPER = new HRBaseServiceHelper("hbjm_jobclass");

    private JobService() {
    }

    public static JobService getInstance() {
        return INSTANCE;
    }

    /**
     * The grade and level benchmarks of jobs: per job {jobid, jobgradescmid, joblevelscmid}
     * (0 where the job has none).
     */
    public HrApiResponse<List<Map<String, Object>>> queryJobHisinfo(List<Long> jobIds) {
        List<Map<String, Object>> data = new ArrayList<>();
        // Jobs that are not found are absent from the list, and its order is not tied to the order
        // of jobIds.
        for (DynamicObject job : JOB_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", jobIds)})) {
            Map<String, Object> info = new HashMap<>();
            info.put("jobid", job.getLong("id"));
            info.put("jobgradescmid", job.getLong("jobgradescm.id"));
            info.put("joblevelscmid", job.getLong("joblevelscm.id"));
            data.add(info);
        }
        return HrApiResponse.success(data);
    }

    /**
     * The long name of each job's class: the names from the top class down to the job's own,
     * joined with "/" (for instance "A/B/C").
     */
    public Map<Long, String> querySelectJobClass(List<Long> jobIds, Date date) {
        Map<Long, String> names = new HashMap<>();
        for (DynamicObject job : JOB_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", jobIds)})) {
            long classId = job.getLong("jobclass.id");
            StringBuilder longName = new StringBuilder();
            // Stops at a parent id of 0, at a class that cannot be loaded, or after 20 levels. A
            // loop in parent links therefore ends, and a longer chain keeps only its 20 lowest
            // names.
            for (int depth = 0; classId != 0 && depth < 20; depth++) {
                DynamicObject jobClass = JOB_CLASS_HELPER.loadSingle(classId);
                if (jobClass == null) {
                    break;
                }
                // Each parent's name goes in front, and only the first name lacks a slash: for
                // class C under B under A, this builds C, then B/C, then A/B/C.
                longName.insert(0, longName.length() == 0 ? jobClass.getString("name") : jobClass.getString("name") + "/");
                classId = jobClass.getLong("parent.id");
            }
            // A job with no class, or whose class cannot be loaded, gets no entry.
            if (longName.length() > 0) {
                names.put(job.getLong("id"), longName.toString());
            }
        }
        return names;
    }
}
