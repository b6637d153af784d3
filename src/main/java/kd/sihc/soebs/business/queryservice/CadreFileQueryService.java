package kd.sihc.soebs.business.queryservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Reads cadre files (soebs_cadrefile).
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

    /** True when the file was deleted or is no longer the current version since the page opened. */
    public Boolean getCadreFileChanged(String entity, Long fileId) {
        DynamicObject file = new HRBaseServiceHelper(entity).queryOne("id,iscurrentversion", fileId);
        return file == null || !file.getBoolean("iscurrentversion");
    }
}
