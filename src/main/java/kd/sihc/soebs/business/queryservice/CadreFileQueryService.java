package kd.sihc.soebs.business.queryservice;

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
}
