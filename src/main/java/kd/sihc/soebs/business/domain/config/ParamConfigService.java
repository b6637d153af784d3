/*
 * Gives access to the single appointment/removal parameter record in soebs_paramconfig, through an
 * instance obtained from ServiceFactory.
 */
package kd.sihc.soebs.business.domain.config;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * The cadre appointment/removal parameter configuration: one record of soebs_paramconfig.
 */
public final class ParamConfigService {
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("soebs_paramconfig");

    public static ParamConfigService getInstance() {
        return ServiceFactory.getService(ParamConfigService.class);
    }

    /**
     * The configuration record, or null while none is saved.
     */
    public DynamicObject getConfigDyn() {
        // No condition is applied, so the one stored record is loaded, or null while none is
        // saved.
        return HELPER.loadDynamicObject(new QFilter[0]);
    }
}
