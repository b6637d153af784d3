/*
 * Gives access to the single cadre-information parameter record in soebs_resumeversionconfig,
 * through an instance obtained from ServiceFactory.
 */
package kd.sihc.soebs.business.domain.config;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * The cadre-information parameter configuration: one record of soebs_resumeversionconfig, the
 * form the "参数配置" tab of the cadre business configuration shows.
 */
public final class CadreInfoParamConfigService {
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("soebs_resumeversionconfig");

    public static CadreInfoParamConfigService getInstance() {
        // Callers obtain the instance from ServiceFactory rather than constructing one.
        return ServiceFactory.getService(CadreInfoParamConfigService.class);
    }

    /**
     * The configuration record, or null while none is saved.
     */
    public DynamicObject getConfigDyn() {
        // An empty filter array places no condition, so the record loaded is whichever one is
        // stored.
        return HELPER.loadDynamicObject(new QFilter[0]);
    }
}
