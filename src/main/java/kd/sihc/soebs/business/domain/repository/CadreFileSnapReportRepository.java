/*
 * Builds the query pieces for the snapshot report of cadre files. It supplies the query entity's
 * metadata, no date limits on joined relations, and a filter that narrows the roster filter of
 * CadreFileReportRepository to records whose quitdate lies in the query's begin–end range.
 * getHisQueryDate gives the end of that range, and handleFilter uses it as the upper bound. The
 * report entity name is passed to the shared CadreFileReportRepository helpers so that they work
 * against the snapshot report rather than the live one.
 */
package kd.sihc.soebs.business.domain.repository;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.report.FilterInfo;
import kd.bos.orm.query.QFilter;

/**
 * Queries of the cadre file snapshot report over its query entity soebs_cadrefilesnapreportquery: the
 * files of cadres who left office, as they were when they left (quitdate).
 */
public final class CadreFileSnapReportRepository {
    /**
     * Entity whose metadata getEntityType returns; the report's fields are read from it.
     */
    private static final String QUERY_ENTITY = "soebs_cadrefilesnapreportquery";
    /**
     * Passed to the shared CadreFileReportRepository helpers so their filters apply to this
     * report.
     */
    private static final String REPORT_ENTITY = "soebs_cadrefilesnapreport";

    private CadreFileSnapReportRepository() {
    }

    public static QueryEntityType getEntityType() {
        // The cached metadata is cast to a query entity type, so the named entity must be a query
        // entity or the cast throws ClassCastException.
        return (QueryEntityType) EntityMetadataCache.getDataEntityType(QUERY_ENTITY);
    }

    /**
     * A snapshot keeps the relations it was taken with, so no joined relation is limited by date.
     */
    public static Map<String, QFilter> relationMapFilter() {
        return Collections.emptyMap();
    }

    /**
     * The snapshots of cadres who left within the query range, with the roster's other filters.
     */
    public static QFilter handleFilter(FilterInfo filterInfo, Map<String, Object> basedataIdMap, boolean checkRight) {
        // Both quitdate bounds are inclusive, so a cadre who left on the begin or the end date
        // itself is kept. The upper bound comes from getHisQueryDate, so changing that method
        // moves both the look-back date and the end of the range.
        return CadreFileReportRepository.handleFilter(filterInfo, basedataIdMap, checkRight, REPORT_ENTITY)
                .and(new QFilter("quitdate", ">=", filterInfo.getDate("begindate")))
                .and(new QFilter("quitdate", "<=", getHisQueryDate(filterInfo)));
    }

    /**
     * The date a snapshot report looks back from: the end of its range.
     */
    public static Date getHisQueryDate(FilterInfo filterInfo) {
        return filterInfo.getDate("enddate");
    }

    public static QFilter addDefaultAdminOrgFilter(QFilter filter, String fieldName, String appId) {
        return CadreFileReportRepository.addDefaultAdminOrgFilter(filter, fieldName, appId, REPORT_ENTITY);
    }
}
