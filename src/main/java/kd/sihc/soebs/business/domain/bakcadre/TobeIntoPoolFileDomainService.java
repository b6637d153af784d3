/*
 * Stops candidates of the reserve pool (soebs_tobeintopool) from entering it, unless their
 * employee already has a reserve-cadre file.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The candidates waiting to enter the reserve pool (soebs_tobeintopool).
 */
public class TobeIntoPoolFileDomainService {
    private static final HRBaseServiceHelper TOBE_HELPER = new HRBaseServiceHelper("soebs_tobeintopool");

    /**
     * The candidates stop entering the pool (stopstatus 1). A candidate whose person already has a
     * reserve-cadre file is refused; the refusals are returned by candidate id.
     */
    public Map<Object, String> stopInto(DynamicObject[] candidates) {
        Map<Object, String> refused = new LinkedHashMap<>();
        HRBaseServiceHelper fileHelper = new HRBaseServiceHelper("soebs_bakcadrefile");
        for (DynamicObject candidate : candidates) {
            // Any stored file of the employee counts, whatever its status or version. The check
            // runs as one query per candidate.
            if (fileHelper.isExists(new QFilter[]{new QFilter("employee", "=", candidate.getLong("employee.id"))})) {
                refused.put(candidate.getPkValue(), ResManager.loadKDString("已生成后备干部档案。", "TobeIntoPoolFileDomainService_0",
                    "sihc-soebs-business", new Object[0]));
            } else {
                // Only accepted candidates are changed; a refused candidate keeps its stopstatus.
                candidate.set("stopstatus", "1");
            }
        }
        // Only the accepted candidates are saved; refused ones are filtered out by primary key,
        // and the refusals come back in input order.
        TOBE_HELPER.save(Arrays.stream(candidates).filter(candidate -> !refused.containsKey(candidate.getPkValue()))
            .toArray(DynamicObject[]::new));
        return refused;
    }
}
