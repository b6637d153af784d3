package kd.sihc.soebs.business.queryservice;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.util.FileViewUtil;

/**
 * Reads cadre files (soebs_cadrefile) and backup cadre files (soebs_bakcadrefile).
 */
public class CadreFileQueryService {
    private final HRBaseServiceHelper cadreFileHelper = new HRBaseServiceHelper("soebs_cadrefile");

    /**
     * The current version of the person's cadre file; null when the person has none.
     */
    public DynamicObject queryCadreFileByGlobalPersonId(long globalPersonId) {
        return cadreFileHelper.loadDynamicObject(new QFilter[]{
            new QFilter("employee.globalperson.id", "=", globalPersonId), new QFilter("iscurrentversion", "=", "1")});
    }

    /**
     * Whether a file shown to the user has changed since: it is gone, or no longer the current
     * version in force (iscurrentversion and businessstatus "1").
     */
    public Boolean getCadreFileChanged(String entityNumber, Long fileId) {
        DynamicObject file = new HRBaseServiceHelper(entityNumber).loadSingle(fileId);
        return file == null || !"1".equals(file.getString("businessstatus"))
            || file.containsProperty("iscurrentversion") && !"1".equals(file.getString("iscurrentversion"));
    }

    /**
     * Whether a cadre file has left the orgs the current user manages.
     */
    public boolean isChangeManageOrg(Long fileId, String appId) {
        return !Boolean.TRUE.equals(FileViewUtil.validateManageOrg(Collections.singletonList(fileId), appId).get(fileId));
    }
}
