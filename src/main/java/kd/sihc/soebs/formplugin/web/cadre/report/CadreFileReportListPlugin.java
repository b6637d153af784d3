/*
 * Serves a cadre roster report in two phases: the batch phase finds matching row ids, and the
 * query phase loads full rows one batch at a time. getColumns builds one column per field
 * configured for the report plan, plus a hidden id column. queryBatchBy applies the head filters
 * and fixed filters, queries only primary keys in the chosen sort order, and returns them as a
 * one-column data set read in batches of 1000. query then loads the configured fields for each
 * batch's ids, groups rows to merge appointment data, sorts again and adds computed columns such
 * as age. The report plan id is read again from the filter's "report" value in each entry point,
 * and getQueryFields relies on it being set before it runs.
 */
package kd.sihc.soebs.formplugin.web.cadre.report;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.dataset.AbstractDataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.Tips;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.IReportBatchQueryInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRQueryEntityHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.business.extpoint.report.IBaseAppRemSpliceExtPlugin;
import kd.sdk.sihc.soebs.business.extpoint.report.ICadreAppRemSpliceExtPlugin;
import kd.sdk.sihc.soebs.business.internal.CadreFileReportExtSupport;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreFileReportAppRemSplicingServiceImpl;
import kd.sihc.soebs.business.domain.repository.CadreFileReportRepository;
import kd.sihc.soebs.business.domain.roster.ReportDisplayDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.formplugin.web.cadre.report.dataset.NotDBFieldDataSet;
import kd.sihc.soebs.formplugin.web.cadre.report.fun.AppRemReduceGroupFunctionWithCollector;
import kd.sihc.soebs.formplugin.web.cadre.report.fun.DynamicCalculateMapFunction;
import kd.sihc.soebs.formplugin.web.report.helper.CadreReportHelper;
import kd.sihc.soebs.formplugin.web.report.helper.CreateReportColumn;

import org.apache.commons.lang.time.StopWatch;

/**
 * @Description: 干部花名册list插件
 */
public final class CadreFileReportListPlugin extends AbstractReportListDataPlugin {

    /**
     * Maps each computed column key to the stored fields it is derived from, so "age" pulls in
     * "birthday". hasCalculateField and addCalculateField both read this map.
     */
    private static final Map<String, List<String>> CALCULATE_COLUMN_MAP = new ConcurrentHashMap<>(16);
    static {
        CALCULATE_COLUMN_MAP.put("age", Collections.singletonList("birthday"));
    }
    /**
     * Per-instance state that getColumns, queryBatchBy and query set from the filter before
     * getQueryFields reads it.
     */
    private Long reportPlanId;
    /**
     * 干部花名表的实体对象
     */
    private final QueryEntityType queryEntityType = CadreFileReportRepository.getEntityType();
    /**
     * logger
     */
    private final Log LOG = LogFactory.getLog(CadreFileReportListPlugin.class);

    /**
     * Rows per batch handed to the batch info in queryBatchBy, and the expected size of the id set
     * built for each batch.
     */
    private static final Integer BATCH_COUNT = 1000;

    /**
     * Groups head-filter property names by handler kind. The names are in their underscore form,
     * so getQFilter must match against this map before handleQFilterProperty rewrites the
     * properties.
     */
    private static final Map<QFilterHandlerEnum, List<String>> HANDLER_MAP;

    static {
        HANDLER_MAP = new ConcurrentHashMap<>(16);
        HANDLER_MAP.put(QFilterHandlerEnum.NUMBER, Lists.newArrayList("hrpi_employee_age", "hrpi_employee_childrennumber"));
        HANDLER_MAP.put(QFilterHandlerEnum.DATE, Lists.newArrayList("hrpi_employee_birthday", "beginservicedate", "hrpi_perregion_joinpartydate",
                "hrpi_pereduexp_gradutiondate", "hrpi_empentrel_startdate", "hrpi_empentrel_enddate", "hrpi_terminationinfo_lastworkdate"));
        HANDLER_MAP.put(QFilterHandlerEnum.DECIMAL, Lists.newArrayList("hrpi_perserlen_comserviceyear", "hrpi_pereduexp_schoolsystem"));
    }

    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
        super.getColumns(columns);
        reportPlanId = this.getQueryParam().getFilter().getLong("report");
        final List<JoinEntity> joinEntityList = queryEntityType.getJoinEntitys();
        final Set<String> joinEntityAliasSet = joinEntityList.stream().map(JoinEntity::getAlias).collect(Collectors.toSet());
        final Map<String, DynamicObject> map = ReportDisplayDomainService.getConfigs(this.reportPlanId);
        // Adds an id entry with no display config so every report has an id column, which is
        // hidden further down.
        map.put("id", null);
        // The same map is handed to every getFieldItem lookup in the loop below.
        Map<String, EntityMetadata> metaMap = new HashMap<>(map.size());

        for (Map.Entry<String, DynamicObject> entry : map.entrySet()) {
            final String mapKey = entry.getKey();
            final DynamicObject mapValue = entry.getValue();
            // Resolves the configured key against the join aliases of the roster entity; item2 of
            // the returned pair is the field item used to choose the column type.
            final EntityItem<?> entityItem = (EntityItem<?>) CadreReportHelper.getFieldItem(joinEntityAliasSet, entry.getKey(), metaMap,
                    "soebs_cadrefile").item2;
            ReportColumn column = CreateReportColumn.createColumnByType(entityItem, mapKey, mapValue);
            //如果是没匹配到的字段类型，默认成文本类型
            if (column == null) {
                column = CreateReportColumn.createTextColumn(mapValue, mapKey, mapKey);
            }
            // The spliced job information column gets a tooltip describing how it is built and a
            // fixed width of 450px.
            if (HRStringUtils.equals(mapKey, "job.information")) {
                final Tips tips = new Tips();
                tips.setContent(new LocaleString(ResManager.loadKDString("拼接规则：干部任职公司+部门+岗位/职位", "CadreFileSnapReportListPlugin_1", "sihc-soebs-formplugin", new Object[0])));
                column.setCtlTips(tips);
                column.setWidth(new LocaleString("450px"));
            }
            if ("id".equals(mapKey)) {
                column.setHide(true);
            }
            CadreFileReportExtSupport.addExtColumnByType(column, entityItem, mapKey, mapValue);
            columns.add(columns.size(), column);
        }
        return columns;
    }

    @Override
    public DataSet queryBatchBy(ReportQueryParam queryParam) {
        LOG.info("CadreFileReportListPlugin.queryBatchBy---start");
        long startTime = System.currentTimeMillis();
        int size = 0;
        try {
            final FilterInfo filterInfo = queryParam.getFilter();
            final Map<String, Object> basedataIdMap = (Map<String, Object>) queryParam.getCustomParam().get("cadreFileCommonFilterBaseDataId");
            this.reportPlanId = filterInfo.getLong("report");
            // Filtered and sorted by the same order key that query uses, so the ids arrive in
            // display order.
            final List<Object> ids = HRQueryEntityHelper.getInstance()
                    .queryAllPkByKSql(queryEntityType,
                            this.getQFilter(filterInfo, basedataIdMap).toArray(new QFilter[0]), this.getOrderByKey(queryParam), CadreFileReportRepository.relationMapFilter(filterInfo));
            List<Object> idList;
            // A null result is treated as no matches, which yields an empty id data set and a
            // cached count of zero.
            if (ids == null) {
                idList = Collections.emptyList();
            } else {
                idList = ids;
            }
            final DataSet dataSet = buildBatchDataSet(idList);
            LOG.info("CadreFileReportListPlugin.queryBatchBy---end");
            size = idList.size();
            final IReportBatchQueryInfo byBatchInfo = queryParam.byBatchInfo();
            byBatchInfo.setCountPerBatch(BATCH_COUNT);
            // Sets the cached total to the raw id count; query later lowers it when grouping
            // merges rows.
            byBatchInfo.setMaxRowCountCached(size);
            return dataSet;
        } finally {
            // Runs even if the query throws, in which case size is still 0 in the log.
            LOG.info(MessageFormat.format("CadreFileReportListPlugin.queryBatchBy---end maxSize={0},batchSize={1},executeTime={2}",
                    size, BATCH_COUNT, (System.currentTimeMillis() - startTime)));
        }
    }

    /**
     * 通过表达式筛选条件过滤
     *
     * @param filterInfo 筛选条件
     * @param basedataIdMap 过滤的值
     * @return 查询器QFilter
     */
    private List<QFilter> getQFilter(final FilterInfo filterInfo, final Map<String, Object> basedataIdMap) {
        final List<QFilter> qFilterList = new ArrayList<>(10);
        final List<QFilter> headFilters = filterInfo.getHeadFilters();
        for (QFilter headFilter : headFilters) {
            String property = headFilter.getProperty();
            HANDLER_MAP.forEach((type, propertyList) -> {
                if (propertyList.contains(property)) {
                    QFilterHandlerEnum.handleQFilter(type, headFilter);
                    LOG.info("CadreFileReportListPlugin.queryBatchBy---hrpi_pereduexp_schoolsystem");
                }
            });
            // Nested filters go through the same handler matching as the top-level one, each
            // checked against its own property.
            final List<QFilter.QFilterNest> nests = headFilter.getNests(true);
            for (QFilter.QFilterNest nest : nests) {
                final QFilter nestQFilter = nest.getFilter();
                HANDLER_MAP.forEach((type, propertyList) -> {
                    if (propertyList.contains(nestQFilter.getProperty())) {
                        QFilterHandlerEnum.handleQFilter(type, nestQFilter);
                    }
                });
            }
            // Nested properties are renamed only when the top-level property is non-empty and has
            // an underscore; otherwise every nest keeps its name. For example,
            // "hrpi_employee_birthday" becomes "hrpi_employee.birthday".
            if (HRStringUtils.isNotEmpty(property) && property.contains("_")) {
                final String result = this.handleQFilterProperty(property);
                headFilter.__setProperty(result);
                for (QFilter.QFilterNest nest : nests) {
                    nest.getFilter().__setProperty(this.handleQFilterProperty(nest.getFilter().getProperty()));
                }
            }
        }
        qFilterList.addAll(headFilters);
        // The fixed roster filter is built with true here and with false in query, so the two
        // phases use different variants.
        qFilterList.add(CadreFileReportRepository.handleFilter(filterInfo, basedataIdMap, true));
        addAppRemFilterNull(qFilterList);
        return qFilterList;
    }

    /**
     * The two non-null checks are joined with or into one QFilter, which is appended after the
     * other filters.
     */
    private static void addAppRemFilterNull(List<QFilter> qFilterList) {
        // 任免关系或花名册任职关系至少存在一个
        final QFilter appointRemoveRelIdNotNull =
                new QFilter("hrpi_appointremoverel.id", "is not null", null);
        appointRemoveRelIdNotNull.or(
                new QFilter("soebs_rosterapprel.id", "is not null", null));
        qFilterList.add(appointRemoveRelIdNotNull);
    }

    /**
     * 将表达式字段前缀转到后缀上
     *
     * @param property 字段名称
     * @return 结果
     */
    private String handleQFilterProperty(final String property) {
        // A property without an underscore is returned as it is. A
        // two-segment name joins with a dot ("a_b" becomes "a.b"). Longer names keep the first
        // underscore and dot the rest: "hrpi_employee_birthday" becomes "hrpi_employee.birthday",
        // and "hrpi_x_y_z" becomes "hrpi_x.y.z".
        final String[] split = property.split("_");
        // split drops trailing empty parts, so "abc_" yields one segment and comes back unchanged,
        // while "_abc" yields two segments and becomes ".abc".
        if (split.length < 2) {
            return property;
        }
        final StringBuilder builder = new StringBuilder(split[0]);
        // 只有两段时直接用点连接
        if (split.length == 2) {
            builder.append('.');
            builder.append(split[1]);
        } else {
            builder.append('_');
            builder.append(split[1]);
            builder.append('.');
            // Joins the segments from the third onward with dots and adds no dot after the last
            // one.
            for (int i = 2; i < split.length; i++) {
                builder.append(split[i]);
                if (i != split.length - 1) {
                    builder.append('.');
                }
            }
        }
        return builder.toString();
    }

    @Override
    public DataSet query(ReportQueryParam reportQueryParam, Object extra) throws Throwable {
        final IReportBatchQueryInfo byBatchInfo = reportQueryParam.byBatchInfo();
        final List<Row> currentBatchRows = byBatchInfo.getCurrentBatchRows();
        // With no batch rows it returns an empty data set that has no fields at all.
        if (currentBatchRows != null && !currentBatchRows.isEmpty()) {
            LOG.info("CadreFileReportListPlugin.query---begin query");
            long startTime = System.currentTimeMillis();
            // Starts as an empty set so the log in the finally block can read a size even if an
            // exception occurs before the ids are collected.
            Set<Long> matIdsOfCurrentBatch = new HashSet<>();
            StopWatch stopWatch = new StopWatch();
            try {
                final FilterInfo filterInfo = reportQueryParam.getFilter();
                stopWatch.start();
                this.reportPlanId = filterInfo.getLong("report");
                final Set<String> queryFieldSet = this.getQueryFields();
                // When the plan has no configured fields, getQueryFields returns an empty set, so
                // id is added to keep the select list non-empty.
                if (CollectionUtils.isEmpty(queryFieldSet)) {
                    queryFieldSet.add("id");
                }
                // 取出当前批次的id
                matIdsOfCurrentBatch = getQueryIdList(currentBatchRows);
                final Map<String, Object> basedataIdMap = (Map<String, Object>) reportQueryParam.getCustomParam().get("cadreFileCommonFilterBaseDataId");
                // Loads only the ids of this batch, using the same relation filter and order key
                // as the id query.
                final DataSet dataSet = HRQueryEntityHelper.getInstance().getQueryDataSet(queryEntityType
                        , String.join(",", queryFieldSet.toArray(new String[0])), new QFilter[]{
                        new QFilter("id", "in", matIdsOfCurrentBatch),
                        new QFilter("1", "=", "1"),
                        CadreFileReportRepository.handleFilter(filterInfo, basedataIdMap, false)
                }, this.getOrderByKey(reportQueryParam), CadreFileReportRepository.relationMapFilter(filterInfo));
                logDataSet(dataSet,1);
                stopWatch.split();
                LOG.info("CadreFileReportListPlugin.query.queryById cost:{}", stopWatch.toSplitString());

                // 任免拼接的分组字段
                final String[] appRemGroupFields = this.getAppRemGroupFields();
                // 处理非数据库字段job.information
                DataSet notDBFieldDataSet = new NotDBFieldDataSet(((AbstractDataSet) dataSet), "job.information");
                logDataSet(notDBFieldDataSet, 2);
                // Groups rows by the appointment splice fields and reduces each group with the
                // collector function, which can turn several rows of one cadre into one.
                GroupbyDataSet groupbyDataSet = notDBFieldDataSet.groupBy(appRemGroupFields);
                notDBFieldDataSet = groupbyDataSet.reduceGroup(new AppRemReduceGroupFunctionWithCollector(notDBFieldDataSet.getRowMeta()));
                logDataSet(notDBFieldDataSet, 3);
                // Grouping does not keep the earlier order, so rows are sorted again by the two
                // sort numbers. This sort is fixed and ignores any sort info the user chose.
                notDBFieldDataSet = notDBFieldDataSet.orderBy(new String[]{"rulesortnum asc", "usersortnum asc"});
                logDataSet(notDBFieldDataSet, 4);
                IReportBatchQueryInfo queryBatchInfo = reportQueryParam.byBatchInfo();
                // Counting reads through the data set, so it runs on a copy and the returned one
                // stays unread. Grouping can merge rows, so the cached total of all batches loses
                // the rows that this batch merged.
                queryBatchInfo.setMaxRowCountCached(queryBatchInfo.getMaxRowCountCached() - currentBatchRows.size()
                        + notDBFieldDataSet.copy().count("id", true));
                LOG.info("CadreFileReportListPlugin.query.groupByAppRem cost:{}", stopWatch.toSplitString());

                // 抽取计算列
                final DataSet calculateDataSet = this.calculate(notDBFieldDataSet, filterInfo, queryFieldSet);
                logDataSet(calculateDataSet, 5);
                stopWatch.split();
                LOG.info("CadreFileReportListPlugin.query.calculateDataSet cost:{}", stopWatch.toSplitString());
                return calculateDataSet;
            } finally {
                LOG.info(MessageFormat.format("CadreFileReportListPlugin.query---end query by batch,current size={0},executeTime={1} ms.",
                        matIdsOfCurrentBatch.size(), (System.currentTimeMillis() - startTime)));
            }
        } else {
            LOG.info("CadreFileReportListPlugin.query,not found batch rows");
            return Algo.create(this.getClass().getName()).createDataSetBuilder(new RowMeta(new Field[0])).build();
        }
    }

    private void logDataSet(DataSet ds, int logIndex) {
    }

    /**
     * 获取任免拼接的分组字段
     * @return 结果
     */
    private String[] getAppRemGroupFields() {
        final CadreFileReportAppRemSplicingServiceImpl appRemSplicingService = (CadreFileReportAppRemSplicingServiceImpl) ServiceFactory.getService(CadreFileReportAppRemSplicingServiceImpl.class);
        final HRPluginProxy<ICadreAppRemSpliceExtPlugin> pluginProxy =
                HRPlugInProxyFactory.create(appRemSplicingService, ICadreAppRemSpliceExtPlugin.class, ICadreAppRemSpliceExtPlugin.class.getName(), null);
        return pluginProxy.callReplaceIfPresent(extPlugin ->
                ((IBaseAppRemSpliceExtPlugin) extPlugin).getGroupFieldsKey()
        ).get(0);
    }

    /**
     * 收集id List
     *
     * @param currentBatchRows 前面取出需要展示的序列
     * @return 所有id
     */
    public Set<Long> getQueryIdList(final List<Row> currentBatchRows) {
        final Set<Long> matIdsOfCurrentBatch = Sets.newHashSetWithExpectedSize(BATCH_COUNT);
        for (final Row currentBatchRow : currentBatchRows) {
            final Long matId = currentBatchRow.getLong(0);
            matIdsOfCurrentBatch.add(matId);
        }
        return matIdsOfCurrentBatch;
    }

    /**
     * 根据查询字段动态添加计算列和计算属性
     *
     * @param dataSet 源数据
     * @param queryFieldSet 查询字段
     * @param filterInfo 筛选条件
     * @return 新增计算列和计算属性后的dataSet
     */
    private DataSet calculate(DataSet dataSet, final FilterInfo filterInfo, final Set<String> queryFieldSet) {
        dataSet = this.addCalculate(dataSet, filterInfo, queryFieldSet);
        // 扩展计算
        dataSet = CadreFileReportExtSupport.addExtCalculate(dataSet, filterInfo, queryFieldSet);
        return dataSet;
    }

    /**
     * 根据查询字段动态添加计算列
     *
     * @param queryFieldSet 查询字段
     * @param filterInfo 筛选条件
     * @return 新增计算列和计算属性后的dataSet
     */
    private DataSet addCalculate(DataSet dataSet, final FilterInfo filterInfo, final Set<String> queryFieldSet) {
        // A null data set is logged and returned as null.
        if (dataSet == null) {
            this.LOG.info("CadreFileReportListPlugin.addCalculate dataset is null");
            return dataSet;
        }
        // The data set is mapped only when at least one computed key was requested; otherwise it
        // is returned as it is.
        if (this.hasCalculateField(queryFieldSet)) {
            final Date queryDate = CadreFileReportRepository.getQueryDate(filterInfo);
            Map<String, Object> paramMap = new HashMap<>(16);
            // 将所有需要额外处理的字段放到paramMap中
            if (queryFieldSet.contains("age")) {
                // The query date taken from the filter is passed to the map function under the key
                // age.
                paramMap.put("age", queryDate);
            }
            // 动态添加计算列和计算属性
            dataSet = dataSet.map(new DynamicCalculateMapFunction(dataSet.getRowMeta(), paramMap));
        }
        return dataSet;
    }

    /**
     * 动态判断是否有计算字段
     *
     * @param queryFieldSet 查询字段
     * @return true包含计算列，否则false
     */
    private boolean hasCalculateField(Set<String> queryFieldSet) {
        for (String calculateColumn : CALCULATE_COLUMN_MAP.keySet()) {
            if (queryFieldSet.contains(calculateColumn)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 取出查询字段
     *
     * @return 查询字段集合
     */
    private Set<String> getQueryFields() {
        final Set<String> queryFieldSet = Sets.newLinkedHashSetWithExpectedSize(16);
        final Map<String, String> map = ReportDisplayDomainService.getField(this.reportPlanId);
        // With nothing configured it returns an empty set, and query then adds id itself.
        if (map.size() < 1) {
            return queryFieldSet;
        }
        queryFieldSet.add("id");

        queryFieldSet.addAll(map.keySet());
        // 排序字段
        queryFieldSet.add("rulesortnum");
        queryFieldSet.add("usersortnum");

        // 根据配置添加相关字段，用于计算
        this.addCalculateField(queryFieldSet);
        // 任职拼接用到的字段
        this.addAppRemField(queryFieldSet);
        // 扩展查询字段
        CadreFileReportExtSupport.addExtQueryFields(queryFieldSet);

        return queryFieldSet;
    }

    /**
     * 添加任职拼接所需字段
     *
     */
    private void addAppRemField(Set<String> queryFieldSet) {
        final CadreFileReportAppRemSplicingServiceImpl service = new CadreFileReportAppRemSplicingServiceImpl();
        if (queryFieldSet.contains("job.information")) {
            queryFieldSet.add(service.getCompanyName());
            queryFieldSet.add(service.getCompanyId());
            queryFieldSet.add(service.getAdminOrgName());
            queryFieldSet.add(service.getAdminOrgId());
            queryFieldSet.add(service.getPositionName());
            queryFieldSet.add(service.getJobName());

            queryFieldSet.add(service.getExtCompanyName());
            queryFieldSet.add(service.getExtCompanyId());
            queryFieldSet.add(service.getExtAdminOrgName());
            queryFieldSet.add(service.getExtAdminOrgId());
            queryFieldSet.add(service.getExtPositionName());
            queryFieldSet.add(service.getExtJobName());
        }
    }

    /**
     * 添加计算列所依赖的字段
     *
     * @param queryFieldSet 存放查询字段的set
     */
    private void addCalculateField(Set<String> queryFieldSet) {
        for (Map.Entry<String, List<String>> entry : CALCULATE_COLUMN_MAP.entrySet()) {
            if (queryFieldSet.contains(entry.getKey())) {
                queryFieldSet.addAll(entry.getValue());
            }
        }
    }

    /**
     * 长分页查询的queryBatchBy，返回批量分页的dataSet，这里是查询主键ID
     *
     * @param ids 查询主键ID
     * @return 批量分页的dataSet
     */
    private DataSet buildBatchDataSet(List<Object> ids) {
        final Field[] fieldCount = new Field[]{new Field("id", DataType.LongType)};
        final RowMeta rowMeta = new RowMeta(fieldCount);
        final DataSetBuilder dataSetBuilder = Algo.create(this.getClass().getName()).createDataSetBuilder(rowMeta);
        for (final Object id : ids) {
            dataSetBuilder.append(new Object[]{id});
        }
        return dataSetBuilder.build();
    }

    /**
     * 获取排序字段信息
     *
     * @param queryParam 查询参数
     * @return 排序字段信息
     */
    private String getOrderByKey(ReportQueryParam queryParam) {
        final String sortInfo = queryParam.getSortInfo();
        if (sortInfo != null) {
            return sortInfo;
        }
        return "rulesortnum asc,usersortnum asc";
    }
}
