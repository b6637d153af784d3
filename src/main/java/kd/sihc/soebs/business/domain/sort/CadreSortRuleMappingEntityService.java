/*
 * Reads how the cadre sort rule applies to a report and turns it into sort expressions. items
 * loads a report entity's mapping rows by ascending sortnum. The three public sort methods each
 * re-query through it and format the rows either as an order-by string, as "field direction"
 * items, or as bare field names. getCadreSortRuleConf is separate: it loads the configuration
 * record that a fixed map assigns to an entity and returns its rules in sortnum order. The class
 * holds no per-instance state.
 */
package kd.sihc.soebs.business.domain.sort;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The cadre sort rule as it maps onto a report (soebs_cadresortrulemapping): per report entity, the
 * query field of each sort item (querykey), its direction (sorttype) and its place (sortnum).
 */
public class CadreSortRuleMappingEntityService {
    /**
     * Mapping rows (querykey, sorttype, sortnum) queried per report entity.
     */
    private static final HRBaseServiceHelper MAPPING_HELPER = HRBaseServiceHelper.create("soebs_cadresortrulemapping");
    /**
     * Sort rule configurations, loaded by the primary keys in SORT_CONFIG_PKS.
     */
    private static final HRBaseServiceHelper SORT_CONFIG_HELPER = HRBaseServiceHelper.create("soebs_cadresortrulecnf");
    /** The sort rule configuration (soebs_cadresortrulecnf) of each sorted entity. */
    private static final Map<String, Long> SORT_CONFIG_PKS = Collections.singletonMap("soebs_cadrefile", 1832740956953137152L);

    /**
     * Every public sort method calls this, so each call is its own query. Ascending sortnum fixes
     * which field sorts first.
     */
    private DynamicObject[] items(String reportEntity) {
        return MAPPING_HELPER.query("querykey,sorttype,sortnum",
                new QFilter[]{new QFilter("reportentity", "=", reportEntity)}, "sortnum asc");
    }

    /** The report's order as an order-by clause ("f1 asc,f2 desc"). */
    public String getSortRuleOrderByVal(String reportEntity) {
        // Example: rows (name, asc, 1) and (age, desc, 2) give "name asc,age desc". With no rows
        // the result is the empty string.
        return String.join(",", getSortFieldsArr(reportEntity));
    }

    /** The report's order as data set sort items ("f1 asc"). */
    public String[] getSortFieldsArr(String reportEntity) {
        // sorttype is appended exactly as stored, so it must hold the direction words the data set
        // sort accepts.
        return Arrays.stream(items(reportEntity))
                .map(item -> item.getString("querykey") + " " + item.getString("sorttype")).toArray(String[]::new);
    }

    /** The query fields the report's order needs. */
    public String[] getSortFieldsQueryKeyArr(String reportEntity) {
        // Same row order as the sort items, so the fields line up with getSortFieldsArr.
        return Arrays.stream(items(reportEntity)).map(item -> item.getString("querykey")).toArray(String[]::new);
    }

    /** The rules of the entity's sort rule configuration (name, sortfield, effect), by sortnum; none without one. */
    public DynamicObject[] getCadreSortRuleConf(String entity) {
        // Only entities listed in SORT_CONFIG_PKS have a configuration. Any other entity, or a
        // configuration record that no longer exists, yields an empty array.
        DynamicObject config = SORT_CONFIG_PKS.containsKey(entity) ? SORT_CONFIG_HELPER.loadSingle(SORT_CONFIG_PKS.get(entity)) : null;
        if (config == null) {
            return new DynamicObject[0];
        }
        // Sorting is by the integer sortnum. Stream sorting is stable here, so rules with equal
        // sortnum keep their entry order.
        return config.getDynamicObjectCollection("entryentity").stream()
                .sorted(Comparator.comparingInt(rule -> rule.getInt("sortnum"))).toArray(DynamicObject[]::new);
    }
}
