/*
 * Reads the candidates waiting to enter the reserve pool by id, returning only their id and full
 * name.
 */
package kd.sihc.soebs.business.queryservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The candidates waiting to enter the reserve pool (soebs_tobeintopool).
 */
public class TobeIntoPoolFileQueryService {
    private static final HRBaseServiceHelper TOBE_HELPER = new HRBaseServiceHelper("soebs_tobeintopool");

    /**
     * Ids that match no row are simply absent from the result.
     */
    public DynamicObject[] queryByIds(List<Long> ids) {
        return TOBE_HELPER.query("id,fullname", new QFilter[]{new QFilter("id", "in", ids)});
    }
}
