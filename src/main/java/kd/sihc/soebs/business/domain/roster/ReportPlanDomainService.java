/*
 * Builds the filters and lookups behind report plan selection and saving. getPlanFilter limits a
 * picker to the plans of one type that the current user may see, getDefaultPlan finds the preset
 * plan to start from, and isExist tests name uniqueness before a save. All reads go through one
 * helper bound to soebs_reportplan, and none of the methods keeps state between calls.
 */
package kd.sihc.soebs.business.domain.roster;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Display plans of the reports (soebs_reportplan): a plan has a report type, an owner (person) and
 * may be a preset plan (issyspreset).
 */
public final class ReportPlanDomainService {
    private static final HRBaseServiceHelper REPORT_PLAN_HELPER = HRBaseServiceHelper.create("soebs_reportplan");

    private ReportPlanDomainService() {
    }

    /**
     * The plans a user may pick for a report type: the preset plans and the user's own.
     */
    public static QFilter getPlanFilter(String type) {
        // The user id is read from the current request context, so the filter differs per caller.
        // A plan is visible when it is preset or when its person is that user.
        QFilter visible = new QFilter("issyspreset", "=", Boolean.TRUE)
                .or(new QFilter("person", "=", RequestContext.get().getCurrUserId()));
        // The grouping is type AND (preset OR own). Without the inner group, another type's preset
        // plans would pass.
        return new QFilter("type", "=", type).and(visible);
    }

    /**
     * The preset plan of a report type, null when there is none.
     */
    public static DynamicObject getDefaultPlan(String type) {
        // Only ids are loaded, sorted by ascending id, so when a type has several preset plans the
        // one with the lowest id is always the default.
        DynamicObject[] plans = REPORT_PLAN_HELPER.query("id",
                new QFilter[]{new QFilter("type", "=", type), new QFilter("issyspreset", "=", Boolean.TRUE)}, "id asc");
        return plans.length == 0 ? null : plans[0];
    }

    /**
     * Whether another plan of this type, and of this report classify when one is given, already
     * has the name.
     */
    public static boolean isExist(String type, String name, Long id, Long reportClassifyId) {
        QFilter filter = new QFilter("type", "=", type).and(new QFilter("name", "=", name));
        // A null or zero id means a plan not yet saved, so nothing is excluded. For a saved plan
        // its own record is excluded, so saving it under an unchanged name is not a clash.
        if (id != null && id != 0L) {
            filter.and(new QFilter("id", "!=", id));
        }
        // Without a report classify, names clash across all classifies of the type.
        if (reportClassifyId != null) {
            filter.and(new QFilter("subtype", "=", reportClassifyId));
        }
        return REPORT_PLAN_HELPER.isExists(filter);
    }
}
