package kd.sihc.soebs.business.domain.cadrecv;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 干部简历表领域服务
 */
public interface CadreCVDomainService {
    /** 按主键取干部简历表（含分录）；不存在时为 null。 */
    DynamicObject getCadreCVById(Long id);
}
