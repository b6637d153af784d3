/*
 * Finds cadre files in several ways: those in force under an admin org and a managing org, sorted
 * for display, or one file by person, employee or id, or by number and name. getPerCadre narrows
 * the number-and-name lookup to the orgs the current user holds permission on. The last two
 * methods tell a page whether a file it shows is stale or has moved out of the user's managed
 * orgs.
 */
package kd.sihc.soebs.business.queryservice;

import java.util.Arrays;
import java.util.Collections;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.util.FileViewUtil;

/**
 * 干部档案查询服务
 */
public class CadreFileQueryService {
    private static final HRBaseServiceHelper CADRE_FILE_HELPER = new HRBaseServiceHelper("soebs_cadrefile");

    /**
     * The aliases org_id and manageorg_id let callers read both ids straight from the original
     * (non-entity) rows. The two sort numbers drive the ordering.
     */
    private static final String SORT_SELECT =
        "id,name,number,employee,adminorg.id org_id,manageorg.id manageorg_id,rulesortnum,usersortnum";

    /**
     * 行政组织（adminorg，长编码 orgLongNumber，includeChild 时含下级）下由该干部管理权组织管理的在任干部档案（当前版本、有效），
     * 带 org_id、manageorg_id、rulesortnum、usersortnum
     */
    public DynamicObject[] queryCadreFilesByOrgId(String orgLongNumber, long manageOrgId, boolean includeChild, String appId) {
        return queryCadreFiles(orgLongNumber, new QFilter("manageorg.id", "=", manageOrgId), includeChild);
    }

    /**
     * 同 queryCadreFilesByOrgId，干部管理权组织按名称
     */
    public DynamicObject[] queryCadreFilesByOrgName(String orgLongNumber, String manageOrgName, boolean includeChild, String appId) {
        return queryCadreFiles(orgLongNumber, new QFilter("manageorg.name", "=", manageOrgName), includeChild);
    }

    private DynamicObject[] queryCadreFiles(String orgLongNumber, QFilter manageOrgFilter, boolean includeChild) {
        // Long numbers join org levels with "!". With includeChild, "A!B" plus "!%" matches
        // "A!B!C" but not "A!BC"; without it, only "A!B" itself matches.
        QFilter orgFilter = new QFilter("adminorg.structlongnumber", "=", orgLongNumber);
        if (includeChild) {
            orgFilter.or(new QFilter("adminorg.structlongnumber", "like", orgLongNumber + "!%"));
        }
        // Rows come back ordered by rule sort number, then by user sort number. The last three
        // conditions keep only the current, in-force, valid version.
        return CADRE_FILE_HELPER.queryOriginalArray(SORT_SELECT, new QFilter[] {manageOrgFilter, orgFilter,
            new QFilter("iscurrentversion", "=", "1"), new QFilter("businessstatus", "=", "1"),
            new QFilter("datastatus", "=", "1")}, "rulesortnum asc,usersortnum asc");
    }

    /**
     * The current version of the person's cadre file; null when the person has none.
     */
    public DynamicObject queryCadreFileByGlobalPersonId(long globalPersonId) {
        // The current-version condition keeps the person's older file versions out of the single
        // row loaded.
        return CADRE_FILE_HELPER.loadDynamicObject(new QFilter[]{
            new QFilter("employee.globalperson.id", "=", globalPersonId), new QFilter("iscurrentversion", "=", "1")});
    }

    /**
     * The id of the current cadre file (current version) of an employee, 0 when there is none.
     */
    public long getCadreByEmployee(long employeeId) {
        DynamicObject cadreFile = CADRE_FILE_HELPER.queryOne("id", new QFilter[]{
            new QFilter("employee", "=", employeeId), new QFilter("iscurrentversion", "=", "1")});
        // 0 stands for no file, so callers must treat 0 as absent.
        return cadreFile == null ? 0L : cadreFile.getLong("id");
    }

    /**
     * A cadre file with the fields named, null when there is none.
     */
    public DynamicObject getCadreFileById(String selectFields, long cadreFileId) {
        return CADRE_FILE_HELPER.queryOne(selectFields, cadreFileId);
    }

    /**
     * The current cadre files (current version) of the employee with this number and name.
     */
    public DynamicObject[] getCadreByNumberAndName(String number, String name) {
        return CADRE_FILE_HELPER.query("id,employee,org", new QFilter[]{new QFilter("employee.number", "=", number),
            new QFilter("employee.name", "=", name), new QFilter("iscurrentversion", "=", "1")});
    }

    /**
     * Those of them whose organisation (org) the current user may query cadre files of.
     */
    public DynamicObject[] getPerCadre(String number, String name, String appId) {
        // Permission is fetched once for the user, app and entity, then applied to each file.
        HasPermOrgResult orgs = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), appId,
            "soebs_cadrefile", "47150e89000000ac");
        // A user with permission on all orgs keeps every file. Otherwise a file stays only when
        // its org id is in the permitted set.
        return Arrays.stream(getCadreByNumberAndName(number, name))
            .filter(cadre -> orgs.hasAllOrgPerm() || orgs.getHasPermOrgs().contains(cadre.getLong("org.id")))
            .toArray(DynamicObject[]::new);
    }

    /**
     * Whether a file shown to the user has changed since: it is gone, or no longer the current
     * version in force (iscurrentversion and businessstatus "1").
     */
    public Boolean getCadreFileChanged(String entityNumber, Long fileId) {
        DynamicObject file = new HRBaseServiceHelper(entityNumber).loadSingle(fileId);
        // && binds tighter than ||, so the version check applies only to entities that have
        // iscurrentversion. For other entities, existence and business status "1" decide.
        return file == null || !"1".equals(file.getString("businessstatus"))
            || file.containsProperty("iscurrentversion") && !file.getBoolean("iscurrentversion");
    }

    /**
     * Whether a cadre file has left the orgs the current user manages.
     */
    public boolean isChangeManageOrg(Long fileId, String appId) {
        // A file missing from the result map counts as changed, and so does one mapped to false.
        return !Boolean.TRUE.equals(FileViewUtil.validateManageOrg(Collections.singletonList(fileId), appId).get(fileId));
    }
}
