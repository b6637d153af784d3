/*
 * Loads cadre probation bills from soebs_cadreprobation as whole records, entries included, by a
 * list of ids.
 */
package kd.sihc.soebs.business.domain.probation;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Cadre probation bills (soebs_cadreprobation).
 */
public class CadreProbationBillServiceImpl {
    private final HRBaseServiceHelper probationHelper = new HRBaseServiceHelper("soebs_cadreprobation");

    /**
     * The whole bills with these ids, office entries (company, department, postpattern, position,
     * job, cadrecategory) included.
     */
    public DynamicObject[] queryByCondition(List<Object> pkValues) {
        // One query fetches all ids through an in filter. Ids with no bill are simply absent from
        // the result.
        return probationHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", pkValues)});
    }
}
