package kd.sihc.soebs.business.domain.bakcadre;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * The reserve-cadre change to-do pool (soebs_bakcadretodolist).
 */
public class BakCadreTodoListDomainService {
    private static final HRBaseServiceHelper TODO_HELPER = new HRBaseServiceHelper("soebs_bakcadretodolist");

    public static BakCadreTodoListDomainService getInstance() {
        return ServiceFactory.getService(BakCadreTodoListDomainService.class);
    }

    public DynamicObject[] queryByIds(String select, List<Long> ids) {
        return TODO_HELPER.query(select, new QFilter[]{new QFilter("id", "in", ids)});
    }
}
