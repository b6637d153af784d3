package kd.sihc.soebs.business.application.service.cadrecv;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.domain.cadrecv.CadreCVDomainService;
import kd.sihc.soebs.business.domain.cadrecv.impl.CadreCVDomainServiceImpl;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * 干部履历数据服务
 */
public class CadreCVDataService {
    private static final HRBaseServiceHelper CADRE_FILE_HELPER = new HRBaseServiceHelper("soebs_cadrefile");
    private static final HRBaseServiceHelper CADRE_CV_HELPER = new HRBaseServiceHelper("soebs_cadrecv");

    /**
     * 按干部档案生成或刷新干部履历：履历关联档案（cadrefile）、人员（employee），姓名（fullname）取人员姓名。
     * 档案不存在时不生成。
     */
    public void saveOrUpdateCadreCV(Long cadreFileId) {
        DynamicObject cadreFile = CADRE_FILE_HELPER.loadSingle(cadreFileId);
        if (cadreFile == null) {
            return;
        }
        DynamicObject cadreCV = ServiceFactory.getService(CadreCVDomainServiceImpl.class).getCadreCVByCadreFileId(cadreFileId);
        if (cadreCV == null) {
            cadreCV = CADRE_CV_HELPER.generateEmptyDynamicObject();
            cadreCV.set("cadrefile", cadreFile);
        }
        cadreCV.set("employee", cadreFile.getDynamicObject("employee"));
        cadreCV.set("fullname", cadreFile.getString("employee.name"));
        CADRE_CV_HELPER.saveOne(cadreCV);
    }
}
