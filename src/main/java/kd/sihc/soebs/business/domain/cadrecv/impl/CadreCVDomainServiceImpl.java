package kd.sihc.soebs.business.domain.cadrecv.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.domain.cadrecv.CadreCVDomainService;

/**
 * 干部履历领域服务：干部履历（soebs_cadrecv）以 cadrefile 关联干部档案
 */
public class CadreCVDomainServiceImpl implements CadreCVDomainService {
    private static final HRBaseServiceHelper CADRE_CV_HELPER = new HRBaseServiceHelper("soebs_cadrecv");

    @Override
    public DynamicObject getCadreCVByCadreFileId(Long cadreFileId) {
        return CADRE_CV_HELPER.loadDynamicObject(new QFilter("cadrefile", "=", cadreFileId));
    }
}
