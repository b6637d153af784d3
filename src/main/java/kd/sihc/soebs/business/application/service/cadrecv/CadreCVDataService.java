package kd.sihc.soebs.business.application.service.cadrecv;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 干部简历表数据服务
 */
public class CadreCVDataService {
    private static final HRBaseServiceHelper CADRE_CV_HELPER = new HRBaseServiceHelper("soebs_cadrecv");

    /** 保存对干部简历表的修改。 */
    public void updateCadreCV(DynamicObject cadreCV) {
        CADRE_CV_HELPER.updateOne(cadreCV);
    }
}
