/*
 * Builds the query pieces of the cadre roster report over its query entity: the entity type, a
 * date filter for each joined relation, and the main filter. The main filter combines the filter
 * panel, extra base-data choices and the user's org permission. handleFilter starts from an
 * always-true condition and ANDs in each id list that is not empty. A checkRightAppId key in the
 * base-data map is not a field; it carries the app id for the permission lookup. The public
 * overloads fix the report entity for permission checks to soebs_cadrefilereport.
 */
package kd.sihc.soebs.business.domain.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.report.FilterInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * Queries of the cadre roster (干部花名册) over its query entity soebs_cadrefilereportquery: one row
 * per cadre file and joined appointment/removal relation (hrpi_appointremoverel) or roster relation
 * (soebs_rosterapprel).
 */
public final class CadreFileReportRepository {
    private static final String QUERY_ENTITY = "soebs_cadrefilereportquery";
    private static final String REPORT_ENTITY = "soebs_cadrefilereport";
    /** 查询权限项 */
    private static final String PERM_ITEM_VIEW = "47150e89000000ac";
    /**
     * A reserved key in basedataIdMap that carries the app id rather than a field name.
     */
    private static final String CHECK_RIGHT_APP_ID = "checkRightAppId";

    private CadreFileReportRepository() {
    }

    public static QueryEntityType getEntityType() {
        // The metadata is cast to QueryEntityType, so QUERY_ENTITY must be defined as a query
        // entity.
        return (QueryEntityType) EntityMetadataCache.getDataEntityType(QUERY_ENTITY);
    }

    /**
     * The joined relations count only where they are in force on the query date.
     */
    public static Map<String, QFilter> relationMapFilter(FilterInfo filterInfo) {
        // Both relations get the same in-force condition, keyed by relation entity name.
        Date queryDate = getQueryDate(filterInfo);
        Map<String, QFilter> relationMap = new HashMap<>(4);
        relationMap.put("hrpi_appointremoverel", inForce(queryDate));
        relationMap.put("soebs_rosterapprel", inForce(queryDate));
        return relationMap;
    }

    private static QFilter inForce(Date date) {
        // Inclusive on both ends: a relation that starts or ends on the query date counts.
        return new QFilter("startdate", "<=", date).and(new QFilter("enddate", ">=", date));
    }

    public static QFilter handleFilter(FilterInfo filterInfo, Map<String, Object> basedataIdMap, boolean checkRight) {
        return handleFilter(filterInfo, basedataIdMap, checkRight, REPORT_ENTITY);
    }

    /**
     * The filter panel's orgs and cadre categories, the base data chosen in the filter grid, and, when
     * checkRight, the admin orgs the user may see in the report.
     */
    static QFilter handleFilter(FilterInfo filterInfo, Map<String, Object> basedataIdMap, boolean checkRight,
                                String reportEntity) {
        // An always-true seed, so every later and() has something to attach to and an empty panel
        // still gives a usable filter.
        QFilter filter = new QFilter("1", "=", 1);
        addIdFilter(filter, "adminorg", ids(filterInfo.getValue("adminorg")));
        addIdFilter(filter, "cadrecategory", ids(filterInfo.getValue("cadrecategory")));
        String appId = null;
        if (basedataIdMap != null) {
            for (Map.Entry<String, Object> entry : basedataIdMap.entrySet()) {
                if (CHECK_RIGHT_APP_ID.equals(entry.getKey())) {
                    appId = (String) entry.getValue();
                } else {
                    // Every other entry is taken as a field name with its chosen values. Key
                    // "position" with two chosen base data adds "position in" those two ids.
                    addIdFilter(filter, entry.getKey(), ids(entry.getValue()));
                }
            }
        }
        if (checkRight) {
            // isNotNull("id") is the base condition, and a user with rights to every org gets it
            // back unchanged.
            filter.and(addDefaultAdminOrgFilter(QFilter.isNotNull("id"), "adminorg", appId, reportEntity));
        }
        return filter;
    }

    private static void addIdFilter(QFilter filter, String field, List<Long> ids) {
        // An empty list adds nothing, so a filter left unchosen does not restrict rows.
        if (!ids.isEmpty()) {
            filter.and(new QFilter(field, "in", ids));
        }
    }

    /** The ids of a filter value: base data, or ids. */
    private static List<Long> ids(Object value) {
        List<Long> ids = new ArrayList<>();
        // A value that is not a collection, including null or a single value, gives an empty list.
        // Each item is turned into a long by DynamicObject.toLong.
        if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                ids.add(DynamicObject.toLong(item));
            }
        }
        return ids;
    }

    public static Date getQueryDate(FilterInfo filterInfo) {
        // Read from the filter field "date". relationMapFilter uses it for every relation.
        return filterInfo.getDate("date");
    }

    public static QFilter addDefaultAdminOrgFilter(QFilter filter, String fieldName, String appId) {
        return addDefaultAdminOrgFilter(filter, fieldName, appId, REPORT_ENTITY);
    }

    /**
     * Limits the filter to the admin orgs the current user may view in the report: a user with every
     * org keeps the filter as it is; otherwise the filter becomes "fieldName in the permitted orgs" and
     * the given filter.
     */
    static QFilter addDefaultAdminOrgFilter(QFilter filter, String fieldName, String appId, String reportEntity) {
        HasPermOrgResult permOrgs = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(),
                appId, reportEntity, PERM_ITEM_VIEW);
        // With rights to every org, the given filter is kept as it is and no org list is added.
        if (permOrgs.hasAllOrgPerm()) {
            return filter;
        }
        // Otherwise the org condition comes first and the given filter is ANDed to it.
        return new QFilter(fieldName, "in", permOrgs.getHasPermOrgs()).and(filter);
    }
}
