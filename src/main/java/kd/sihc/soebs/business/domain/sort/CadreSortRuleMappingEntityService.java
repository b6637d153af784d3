package kd.sihc.soebs.business.domain.sort;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The cadre sort rule as it maps onto a report (soebs_cadresortrulemapping): per report entity, the
 * query field of each sort item (querykey), its direction (sorttype) and its place (sortnum).
 */
public class CadreSortRuleMappingEntityService {
    private static final HRBaseServiceHelper MAPPING_HELPER = HRBaseServiceHelper.create("soebs_cadresortrulemapping");

    private DynamicObject[] items(String reportEntity) {
        return MAPPING_HELPER.query("querykey,sorttype,sortnum",
                new QFilter[]{new QFilter("reportentity", "=", reportEntity)}, "sortnum asc");
    }

    /** The report's order as an order-by clause ("f1 asc,f2 desc"). */
    public String getSortRuleOrderByVal(String reportEntity) {
        return String.join(",", getSortFieldsArr(reportEntity));
    }

    /** The report's order as data set sort items ("f1 asc"). */
    public String[] getSortFieldsArr(String reportEntity) {
        return Arrays.stream(items(reportEntity))
                .map(item -> item.getString("querykey") + " " + item.getString("sorttype")).toArray(String[]::new);
    }

    /** The query fields the report's order needs. */
    public String[] getSortFieldsQueryKeyArr(String reportEntity) {
        return Arrays.stream(items(reportEntity)).map(item -> item.getString("querykey")).toArray(String[]::new);
    }
}
