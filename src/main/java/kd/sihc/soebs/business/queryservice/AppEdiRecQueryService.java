package kd.sihc.soebs.business.queryservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Queries of the appointment/removal approval form records (soebs_appediform).
 */
public class AppEdiRecQueryService {
    private static final HRBaseServiceHelper APP_EDI_FORM_HELPER = HRBaseServiceHelper.create("soebs_appediform");

    /**
     * The latest approval form record of a person from a source (resource) and bill (billid, 0 for
     * none), null when there is none.
     */
    public DynamicObject queryAppSPB(long globalPersonId, String resource, long billId) {
        DynamicObject[] records = APP_EDI_FORM_HELPER.query("*", new QFilter[]{
            new QFilter("employee.globalperson.id", "=", globalPersonId),
            new QFilter("resource", "=", resource),
            new QFilter("billid", "=", billId)}, "modifytime desc");
        return records.length == 0 ? null : records[0];
    }

    /**
     * The approval form records of these cadre files (cadrefileid) from a source (resource).
     */
    public DynamicObject[] queryAppEdiRecByCadId(List<Long> cadreFileIds, String resource) {
        return APP_EDI_FORM_HELPER.query("*", new QFilter[]{new QFilter("cadrefileid.id", "in", cadreFileIds),
            new QFilter("resource", "=", resource)});
    }
}
