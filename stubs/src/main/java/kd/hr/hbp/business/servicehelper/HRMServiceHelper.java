// Stand-in for the platform: invokes a service of another HR app. Only the permission services the
// project calls answer (from the run's "perm" rows; matchDataRule by each row's org), and the licence service, which always
// refuses; any other call is logged and answers null.
// The job level/grade range services of the job system answer from the job rows (hbjm_jobhr).
package kd.hr.hbp.business.servicehelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import host.Perm;
import host.Run;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.DimValueResult;

public class HRMServiceHelper {
    /** params of the permission services: user id, app id, entity, permission item, ... */
    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object... params) {
        return invokeBizService("hrmp", appId, serviceName, methodName, params);
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        String call = serviceName + "." + methodName;
        if ("IHRCSBizDataPermissionService.getUserAdminOrgs".equals(call)
                || "IHRCSBizDataPermissionService.getUserAdminOrgsF7".equals(call)) {
            List<DynamicObject> grants = grants(params);
            AuthorizedOrgResult result = new AuthorizedOrgResult();
            result.setHasAllOrgPerm(Perm.all(grants));
            result.setHasPermOrgs(Perm.orgs(grants));
            return result;
        }
        if ("IHRCSBizDataPermissionService.getEntityDimValue".equals(call)) {
            List<DynamicObject> grants = grants(params);
            DimValueResult result = new DimValueResult();
            result.setAll(Perm.all(grants));
            result.getDimValueIds().addAll(Perm.orgs(grants).stream().map(String::valueOf).collect(Collectors.toList()));
            return result;
        }
        if ("IHBJMJobLevelGradeService.getJobLevelRangeByJobId".equals(call)
                || "IHBJMJobLevelGradeService.getJobGradeRangeByJobId".equals(call)) {
            return jobRange(params, methodName.contains("Level") ? "Level" : "Grade");
        }
        if ("IHRCSDataPermissionService.getDataRule".equals(call)) {
            return dataRule(grants(params), "manageorg.id");
        }
        if ("IHRCSDataPermissionService.getDataRuleForBdProp".equals(call)) {
            return dataRule(Perm.grants(DynamicObject.toLong(params[0]), (String) params[2], (String) params[4]), "id");
        }
        if ("IHRCSDataPermissionService.matchDataRule".equals(call)) {
            QFilter rule = dataRule(grants(params), "manageorg.id");
            Map<Long, Boolean> match = new LinkedHashMap<>();
            for (DynamicObject row : Run.store.select((String) params[2], (QFilter[]) params[4], null)) {
                match.put(DynamicObject.toLong(row.getPkValue()), rule == null || rule.test(row));
            }
            return match;
        }
        if ("ICertVerifyService".equals(serviceName)) {
            Run.log("licence service " + methodName + ": refused");
            Map<String, Object> refusal = new HashMap<>();
            refusal.put("success", Boolean.FALSE);
            refusal.put("result", "FORBIDDEN");
            refusal.put("message", "许可校验未通过。");
            return refusal;
        }
        Run.log("service " + cloudId + "/" + appId + " " + call + ": no answer");
        return null;
    }

    private static List<DynamicObject> grants(Object[] params) {
        return Perm.grants(DynamicObject.toLong(params[0]), (String) params[2], (String) params[3]);
    }

    /** The level or grade range of jobs (hbjm_jobhr rows: joblevelrange / jobgraderange, lists of ids):
     * {code: 200, data: [{jobLevelRange: [{jobLevelId}]}]}. */
    private static Object jobRange(Object[] params, String kind) {
        List<Object> data = new java.util.ArrayList<>();
        for (Object jobId : (List<?>) params[0]) {
            DynamicObject job = Run.store.find("hbjm_jobhr", jobId);
            List<Object> range = new java.util.ArrayList<>();
            Object ids = job == null ? null : job.get("job" + kind.toLowerCase() + "range");
            for (Object id : ids == null ? new java.util.ArrayList<>() : host.Values.items(ids)) {
                java.util.Map<String, Object> item = new java.util.HashMap<>();
                item.put("job" + kind + "Id", DynamicObject.toLong(id));
                range.add(item);
            }
            java.util.Map<String, Object> jobData = new java.util.HashMap<>();
            jobData.put("job" + kind + "Range", range);
            data.add(jobData);
        }
        java.util.Map<String, Object> result = new java.util.HashMap<>();
        result.put("code", 200);
        result.put("data", data);
        return result;
    }

    /** The data rule of the grants: none (null) with all orgs, else the field in the granted orgs. */
    private static QFilter dataRule(List<DynamicObject> grants, String field) {
        return Perm.all(grants) ? null : new QFilter(field, "in", Perm.orgs(grants));
    }
}
