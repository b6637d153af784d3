package kd.sihc.soebs.business.queryservice;

import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.context.RequestContext;
import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Queries of the cadre files (soebs_cadrefile).
 */
public class CadreFileQueryService {
    private static final HRBaseServiceHelper CADRE_FILE_HELPER = HRBaseServiceHelper.create("soebs_cadrefile");

    /**
     * The id of the current cadre file (current version) of an employee, 0 when there is none.
     */
    public long getCadreByEmployee(long employeeId) {
        DynamicObject cadreFile = CADRE_FILE_HELPER.queryOne("id", new QFilter[]{
            new QFilter("employee", "=", employeeId), new QFilter("iscurrentversion", "=", "1")});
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
        HasPermOrgResult orgs = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), appId,
            "soebs_cadrefile", "47150e89000000ac");
        return Arrays.stream(getCadreByNumberAndName(number, name))
            .filter(cadre -> orgs.hasAllOrgPerm() || orgs.getHasPermOrgs().contains(cadre.getLong("org.id")))
            .toArray(DynamicObject[]::new);
    }
}
