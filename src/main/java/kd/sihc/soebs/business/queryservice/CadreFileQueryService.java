package kd.sihc.soebs.business.queryservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Queries of cadre files.
 */
public class CadreFileQueryService {
    /** True when the file was deleted or is no longer the current version since the page opened. */
    public Boolean getCadreFileChanged(String entity, Long fileId) {
        DynamicObject file = new HRBaseServiceHelper(entity).queryOne("id,iscurrentversion", fileId);
        return file == null || !file.getBoolean("iscurrentversion");
    }
}
