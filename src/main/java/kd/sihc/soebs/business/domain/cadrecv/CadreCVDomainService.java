package kd.sihc.soebs.business.domain.cadrecv;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 干部履历领域服务
 */
public interface CadreCVDomainService {

    /**
     * 干部档案的干部履历（soebs_cadrecv），没有时为 null
     */
    DynamicObject getCadreCVByCadreFileId(Long cadreFileId);
}
