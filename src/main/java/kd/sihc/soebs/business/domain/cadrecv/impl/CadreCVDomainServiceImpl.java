package kd.sihc.soebs.business.domain.cadrecv.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.domain.cadrecv.CadreCVDomainService;

/**
 * 干部简历表领域服务：读写 soebs_cadrecv。
 */
public class CadreCVDomainServiceImpl implements CadreCVDomainService {
    private static final HRBaseServiceHelper CADRE_CV_HELPER = new HRBaseServiceHelper("soebs_cadrecv");

    @Override
    public DynamicObject getCadreCVById(Long id) {
        return CADRE_CV_HELPER.loadSingle(id);
    }
}
