/*
 * Static helpers for cadre report pages. getFieldItem resolves a dotted field name against entity
 * metadata and caches the metadata in a map the caller supplies. setFilterFields and
 * setDisplayFields read a query entity's select fields to limit a filter grid's field keys,
 * relabel its columns and reorder selected columns. getRowCount returns the row count the report's
 * batch query has cached. getStructFilter turns an org filter into an OR filter over structure
 * long numbers.
 */
package kd.sihc.soebs.formplugin.web.report.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.entity.report.ReportBatchQueryInfo;
import kd.bos.form.control.FilterGrid;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.report.AbstractReportListModel;
import kd.bos.report.ReportList;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.domain.cadrefile.CadreFileSnapDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

public class CadreReportHelper {

    private static final Log LOGGER = LogFactory.getLog(CadreReportHelper.class);
    private static final String FIELD_CAPTION = "fieldCaption";
    private static final String FIELD_NAME = "fieldName";

    private static final String FIELD_ADMINIORG = "hrpi_empposorgrel.adminorg";

    private static final CadreFileSnapDomainService cadreFileSnapDomainService =
            (CadreFileSnapDomainService) ServiceFactory.getService(CadreFileSnapDomainService.class);

    /**
     * If the first segment before a dot names a joined entity, that entity becomes the page and
     * the prefix is stripped. For example, "hrpi_x.name" with "hrpi_x" in the set gives page
     * "hrpi_x" and field "name". Otherwise both page and field stay as given. The returned tuple
     * holds the page used and the matching item, or null when no item key matches.
     */
    public static Tuple<String, EntityItem<?>> getFieldItem(Set<String> joinEntityAliasSet, String fieldName,
                                                            Map<String, EntityMetadata> metaMap, String page) {
        String entityAlias = fieldName.split("\\.")[0];
        if (joinEntityAliasSet.contains(entityAlias)) {
            page = entityAlias;
            fieldName = fieldName.replaceFirst(page + "\\.", "");
        }
        EntityMetadata metadata = metaMap.get(page);
        if (metadata == null) {
            // On a cache miss the runtime metadata is loaded by number and stored in the caller's
            // map, so later calls with the same map reuse it.
            String id = MetadataDao.getIdByNumber(page, MetaCategory.Entity);
            metadata = (EntityMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Entity);
            metaMap.put(page, metadata);
        }
        List<EntityItem<?>> metadataItems = metadata.getItems();
        EntityItem<?> item = null;
        // Takes the first item whose key equals the field name; item stays null when none match.
        for (EntityItem<?> entityItem : metadataItems) {
            if (fieldName.equals(entityItem.getKey())) {
                item = entityItem;
                break;
            }
        }
        return Tuple.create(page, item);
    }

    /**
     * 设置高级过滤条件可选字段
     *
     * @param entityName 视图实体
     */
    public static void setFilterFields(String entityName, FilterGrid filterGrid) {
        // Keeps the select-field aliases in their original order, minus the sort-only fields and
        // anything under soebs_rosterapprel.
        QueryEntityType queryEntityType = (QueryEntityType) EntityMetadataCache.getDataEntityType(entityName);
        List<QuerySelectField> fields = queryEntityType.getSelectFields();
        List<String> cadreFileField = Arrays.asList("rulesortnum", "usersortnum", "createtime",
                "adminorg.sortcode", "cadrecategory.categorygrade");
        ArrayList<String> filterFields = new ArrayList<>(fields.size());
        for (QuerySelectField field : fields) {
            String alias = field.getAlias();
            // 过滤v版特殊字段、新增排序操作，干部类别等级字段不在视图实体出现
            if (cadreFileField.contains(alias) || alias.startsWith("soebs_rosterapprel")) {
                continue;
            }
            filterFields.add(alias);
        }
        filterGrid.setFilterFieldKeys(filterFields);
    }

    /**
     * Returns the maximum cached row count from the report model's batch query info; the model
     * must be an AbstractReportListModel queried in batch mode.
     */
    public static int getRowCount(ReportList reportList) {
        AbstractReportListModel reportModel = (AbstractReportListModel) reportList.getReportModel();
        ReportBatchQueryInfo batchQueryInfo = (ReportBatchQueryInfo) reportModel.getReportQueryParam().byBatchInfo();
        return batchQueryInfo.getMaxRowCountCached();
    }

    public static void setDisplayFields(String entityName, FilterGrid filterGrid) {
        List<Map<String, Object>> fieldColumns = filterGrid.getFilterColumns();
        QueryEntityType queryEntityType = (QueryEntityType) EntityMetadataCache.getDataEntityType(entityName);
        List<QuerySelectField> fields = queryEntityType.getSelectFields();
        // The merge function keeps the first display name when two select fields share an alias.
        Map<String, String> displayNameMap =
                fields.stream().collect(Collectors.toMap(QuerySelectField::getAlias, field -> field.getLocaleDisplayName().getLocaleValue(), (k1, k2) -> k1));
        for (Map<String, Object> fieldColumn : fieldColumns) {
            String fieldName = (String) fieldColumn.get(FIELD_NAME);
            String localeString = displayNameMap.get(fieldName);
            // Columns whose name has no matching alias keep their existing caption.
            if (localeString != null) {
                fieldColumn.put(FIELD_CAPTION, localeString);
            }
        }

        // Each call moves the company column to sit just before its admin-org column, once for the
        // hrpi set and once for the soebs set.
        reorderField(fieldColumns, "hrpi_appointremoverel.company.name"
                , "hrpi_appointremoverel.adminorg.name", "hrpi_appointremoverel.position.name"
                , "hrpi_appointremoverel.job.name");
        reorderField(fieldColumns, "soebs_appointremoverel.company.name"
                , "soebs_appointremoverel.adminorgvid.name", "soebs_appointremoverel.positionvid.name"
                , "soebs_appointremoverel.jobvidvid.name");
        filterGrid.setFilterColumns(fieldColumns);
    }

    // 把离任管理子单位放到离任管理单位前面去
    private static void reorderField(List<Map<String, Object>> fieldColumns, String company, String adminOrg, String position, String job) {
        // Finds the company column, removes it, then reinserts it at the index of the admin-org
        // column in the shortened list, which places it just before that column. Example: [A,
        // adminorg, B, company] becomes [A, adminorg, B], adminorg is at index 1, and the result
        // is [A, company, adminorg, B]. Without an admin-org column it goes back to its old index.
        // Any exception is logged and the list is left as it stands at that point.
        Map<String, Object> map = new HashMap<>(2);
        try {
            for (Map<String, Object> fieldColumn : fieldColumns) {
                String fieldName = (String) fieldColumn.get(FIELD_NAME);
                if (HRStringUtils.equals(company, fieldName)) {
                    map.put(company, fieldColumn);
                }
            }

            if (map.size() > 0) {
                int companyIndex = fieldColumns.indexOf(map.get(company));
                // Removes every column with the company name, so duplicates collapse to the single
                // one held in the map, which is the last match found.
                fieldColumns.removeIf(filedColum -> {
                    return map.containsKey(filedColum.get(FIELD_NAME));
                });

                int adminIndex = -1;
                for (int index = 0; index < fieldColumns.size(); index++) {
                    Map<String, Object> field = fieldColumns.get(index);
                    String fieldName = (String) field.get(FIELD_NAME);
                    if (HRStringUtils.equals(adminOrg, fieldName)) {
                        // Without a break, the last matching admin-org column wins if several
                        // exist.
                        adminIndex = index;
                    }
                }
                if (map.get(company) != null) {
                    fieldColumns.add(adminIndex >= 0 ? adminIndex : companyIndex, (Map<String, Object>) map.get(company));
                }
            }
        } catch (Exception e) {
            LOGGER.error("reorderField error:", e);
        }
    }

    public static QFilter getStructFilter(QFilter filter) {
        // Queries current-version rows of haos_adminorghrf7 that match the given filter. It builds
        // one equality filter per structlongnumber and attaches each one after the first to the
        // first with or. The result is null when no rows match.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorghrf7");
        QFilter numberFilter = null;
        DynamicObject[] longnumbers = serviceHelper.queryOriginalArray("structlongnumber", new QFilter[]{filter,
                new QFilter("iscurrentversion", "=", "1")});
        for (DynamicObject longnumber : longnumbers) {
            QFilter qFilter = new QFilter("structlongnumber", "=",
                    longnumber.getString("structlongnumber"));
            if (numberFilter == null) {
                numberFilter = qFilter;
            } else {
                numberFilter.or(qFilter);
            }
        }
        return numberFilter;
    }
}
