/*
 * Reads a report plan and turns its display rows into ordered maps. getConfigs loads the plan and
 * keys each row by its field, and getField builds on getConfigs to pick each field's caption. Both
 * methods load the plan again on every call, so a caller needing rows and captions queries it
 * twice.
 */
package kd.sihc.soebs.business.domain.roster;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * The display columns of a report plan: the rows of its entry detailshowentity, each naming a field of
 * the report's query entity (shownodeid) with its system and display captions.
 */
public final class ReportDisplayDomainService {
    private static final HRBaseServiceHelper REPORT_PLAN_HELPER = HRBaseServiceHelper.create("soebs_reportplan");

    private ReportDisplayDomainService() {
    }

    /**
     * Field -> display row of the plan, in the plan's order; empty when the plan does not exist.
     */
    public static Map<String, DynamicObject> getConfigs(Long planId) {
        // A LinkedHashMap keeps the rows in the entry's order, so column order follows the plan.
        Map<String, DynamicObject> configs = new LinkedHashMap<>(16);
        DynamicObject plan = REPORT_PLAN_HELPER.loadSingle(planId);
        if (plan != null) {
            for (DynamicObject row : plan.getDynamicObjectCollection("detailshowentity")) {
                // If two rows name the same field, the later row replaces the earlier one, but the
                // key keeps the first row's position.
                configs.put(row.getString("shownodeid"), row);
            }
        }
        return configs;
    }

    /**
     * Field -> caption (the display name, else the system name) of the plan, in the plan's order.
     */
    public static Map<String, String> getField(Long planId) {
        Map<String, String> fields = new LinkedHashMap<>(16);
        // The display alias wins when set. For example, a row with an empty displayalias and the
        // systemalias "Name" gets the caption "Name".
        getConfigs(planId).forEach((field, row) -> fields.put(field,
                HRStringUtils.isEmpty(row.getString("displayalias")) ? row.getString("systemalias") : row.getString("displayalias")));
        return fields;
    }
}
