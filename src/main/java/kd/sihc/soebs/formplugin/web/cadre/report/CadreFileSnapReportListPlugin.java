/*
 * Supplies the columns and the batched data for the report entity "soebs_cadrefilesnapreport",
 * built on the query entity from CadreFileSnapReportRepository. getColumns builds the visible
 * columns from the display configuration of the report plan chosen in the filter, plus a hidden id
 * column. queryBatchBy rewrites the head filters, fetches every matching primary key in the
 * resolved sort order and returns them as a one-column id data set, read in batches of 1000. query
 * then loads the configured fields for one batch of ids, groups the rows by the fields
 * getAppRemGroupFields returns, sorts them again, corrects the cached row total and appends
 * computed columns such as age. reportPlanId is instance state, and each of the three entry points
 * reloads it from the filter's "report" value before the helpers read it.
 */
package kd.sihc.soebs.formplugin.web.cadre.report;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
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
import kd.sdk.sihc.soebs.business.extpoint.report.ICadreSnapAppRemSpliceExtPlugin;
import kd.sdk.sihc.soebs.business.internal.CadreFileSnapReportExtCommon;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreFileSnapReportAppRemSplicingServiceImpl;
import kd.sihc.soebs.business.domain.repository.CadreFileSnapReportRepository;
import kd.sihc.soebs.business.domain.roster.ReportDisplayDomainService;
import kd.sihc.soebs.business.domain.sort.CadreSortRuleMappingEntityService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.formplugin.web.cadre.report.dataset.NotDBFieldDataSet;
import kd.sihc.soebs.formplugin.web.cadre.report.fun.SnapAppRemReduceGroupFunctionWithCollector;
import kd.sihc.soebs.formplugin.web.cadre.report.fun.SnapDynamicCalculateMapFunction;
import kd.sihc.soebs.formplugin.web.report.helper.CadreReportHelper;
import kd.sihc.soebs.formplugin.web.report.helper.CreateReportColumn;

import org.apache.commons.lang.time.StopWatch;

/**
 * 干部档案快照报表
 */
public final class CadreFileSnapReportListPlugin extends AbstractReportListDataPlugin {

    /**
     * 特殊动态计算项配置
     */
    private static final Map<String, List<String>> CALCULATE_COLUMN_MAP = new ConcurrentHashMap<>(16);

    // 报表方案 id
    private Long reportPlanId;

    // 查询实体类对象
    private final QueryEntityType queryEntityType = CadreFileSnapReportRepository.getEntityType();

    /**
     * Per-instance logger; most messages below name CadreFileSnapReportRepository rather than this
     * class, so search logs by both names.
     */
    private final Log LOG = LogFactory.getLog(CadreFileSnapReportListPlugin.class);

    // 批量大小
    private static final Integer BATCH_COUNT = 1000;

    // 排序规则服务
    private final CadreSortRuleMappingEntityService sorRuleService =
        (CadreSortRuleMappingEntityService)ServiceFactory.getService(CadreSortRuleMappingEntityService.class);

    /**
     * 处理过滤条件map
     */
    private static final Map<QFilterHandlerEnum, List<String>> HANDLER_MAP;

    static {
        // age
        CALCULATE_COLUMN_MAP.put("age", Collections.singletonList("birthday"));

        // 前置处理数据
        HANDLER_MAP = new ConcurrentHashMap<>(16);
        // Keys are the raw head-filter property names, before getQFilter turns underscores into
        // dots, so "soebs_emp_childrennumber" matches here in its underscore form; no property
        // appears in two lists, so at most one handler runs per filter.
        HANDLER_MAP.put(QFilterHandlerEnum.NUMBER, Lists.newArrayList("age", "soebs_emp_childrennumber"));
        HANDLER_MAP.put(QFilterHandlerEnum.DATE, Lists.newArrayList("birthday", "quitdate", "beginservicedate",
            "soebs_perregion_joinpartydate", "soebs_empentrel_enddate",
            "soebs_pereduexp_admissiondate", "soebs_pereduexp_gradutiondate"));
        HANDLER_MAP.put(QFilterHandlerEnum.DECIMAL,
            Lists.newArrayList("soebs_perserlen_comserviceyear", "soebs_pereduexp_schoolsystem"));
    }

    /**
     * 获取报表列
     *
     * @param columns 报表列，列如何定义 参见 AbstractReportColumn
     * @return List of ReportColumn
     */
    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
        // The columns from the superclass come first; the configured columns below are appended
        // after them.
        super.getColumns(columns);
        // Must be set before getConfigs below reads the plan's display configuration.
        reportPlanId = this.getQueryParam().getFilter().getLong("report");
        // 获取关联表的别名集合
        List<JoinEntity> joinEntityList = queryEntityType.getJoinEntitys();
        // Aliases of the joined entities let getFieldItem resolve dotted keys such as an alias
        // followed by a field against the right entity.
        Set<String> joinEntityAliasSet =
            joinEntityList.stream().map(JoinEntity::getAlias).collect(Collectors.toSet());
        // 根据报表效果配置获取实际需要报表查询的字段
        Map<String, DynamicObject> map = ReportDisplayDomainService.getConfigs(reportPlanId);
        // Adds a key with no configuration to the map getConfigs returned, so the loop also emits
        // an id column, which is hidden further down.
        map.put("id", null);
        // 实体元数据缓存
        Map<String, EntityMetadata> metaMap = new HashMap<>(map.size());
        // 根据显示配置设置展示列
        for (Map.Entry<String, DynamicObject> entry : map.entrySet()) {
            // metaMap, created above and passed to getFieldItem on every pass, caches entity
            // metadata across keys that share an entity.
            String mapKey = entry.getKey();
            DynamicObject mapValue = entry.getValue();
            // 获取字段对应的实体元数据项
            EntityItem<?> entityItem =
                (EntityItem<?>)CadreReportHelper.getFieldItem(joinEntityAliasSet, entry.getKey(), metaMap,
                    "soebs_cadrefilesnap").item2;
            // 创建动态列
            ReportColumn column = CreateReportColumn.createColumnByType(entityItem, mapKey, mapValue);
            // 如果column没有创建成功，就默认字符类型
            if (column == null) {
                // Fallback when createColumnByType returns null; the key is used both as the field
                // key and as the caption argument.
                column = CreateReportColumn.createTextColumn(mapValue, mapKey, mapKey);
            }
            // 对所拼接的字段进行处理
            if (HRStringUtils.equals(mapKey, "job.information")) {
                // The spliced "job.information" column gets a hover tip giving its rule (company +
                // department + position/job) and a fixed width of 450px for the long joined text.
                Tips tips = new Tips();
                tips.setContent(new LocaleString(ResManager.loadKDString(
                    "拼接规则：干部任职公司+部门+岗位/职位", "CadreFileSnapReportListPlugin_1",
                    "sihc-soebs-formplugin", new Object[0])));
                column.setCtlTips(tips);
                column.setWidth(new LocaleString("450px"));
            }
            // The id column must exist so each row carries its key, but it is not shown.
            if ("id".equals(mapKey)) {
                column.setHide(true);
            }
            // Runs for every column, after the built-in adjustments, so an extension sees and can
            // change the final column.
            CadreFileSnapReportExtCommon.addExtColumnByType(column, entityItem, mapKey, mapValue);
            // Appending at index columns.size() keeps the configured order after the superclass
            // columns.
            columns.add(columns.size(), column);
        }
        return columns;
    }

    /**
     * 根据查询条件，分批处理
     *
     * @param queryParam 报表查询参数
     * @return DataSet
     */
    @Override
    public DataSet queryBatchBy(ReportQueryParam queryParam) {
        // Runs once per query to produce every matching id; query is then called per batch of
        // those ids.
        LOG.info("CadreFileSnapReportRepository.queryBatchBy---start");
        long startTime = System.currentTimeMillis();
        // Starts at 0 so the finally log can run even if the filter or id query throws before the
        // ids are known.
        int size = 0;
        try {
            FilterInfo filterInfo = queryParam.getFilter();
            // Custom parameter with base-data id filters, passed on to
            // CadreFileSnapReportRepository.handleFilter.
            Map<String, Object> basedataIdMap = (Map<String, Object>)queryParam.getCustomParam()
                    .get("cadreFileCommonFilterBaseDataId");
            reportPlanId = filterInfo.getLong("report");
            // Uses the same getOrderByKey as query, so the id order, and with it the split into
            // batches, follows the UI sort or the configured sort rule.
            List<Object> ids = HRQueryEntityHelper.getInstance().queryAllPkByKSql(queryEntityType,
                    getQFilter(filterInfo, basedataIdMap).toArray(new QFilter[0]),
                    getOrderByKey(queryParam), CadreFileSnapReportRepository.relationMapFilter());
            // With no ids the batch data set is empty and the cached maximum becomes 0.
            if (ids == null) {
                ids = Collections.emptyList();
            }
            // The data set holds only ids; query turns each batch of them into full rows.
            DataSet dataSet = buildBatchDataSet(ids);
            size = ids.size();
            IReportBatchQueryInfo byBatchInfo = queryParam.byBatchInfo();
            // Must match the 1000 used as the expected size in getQueryIdList.
            byBatchInfo.setCountPerBatch(BATCH_COUNT);
            // This is the pre-grouping id count. query lowers it by the rows each batch merges.
            byBatchInfo.setMaxRowCountCached(size);
            // The finally block still logs the final size and elapsed time after this return.
            return dataSet;
        } finally {
            LOG.info(MessageFormat.format(
                "CadreFileSnapReportRepository.queryBatchBy---end maxSize={0},batchSize"
                    + "={1},executeTime={2}",
                size, BATCH_COUNT, (System.currentTimeMillis() - startTime)));
        }
    }

    /**
     * 增加过滤条件
     *
     * @param filterInfo 过滤信息
     * @param basedataIdMap 基础资料 id 过滤参数
     * @return 过滤条件集合
     */
    private List<QFilter> getQFilter(FilterInfo filterInfo, Map<String, Object> basedataIdMap) {
        // Result is the rewritten head filters followed by one repository filter built from the
        // whole FilterInfo.
        List<QFilter> qFilterList = new ArrayList<>(10);
        List<QFilter> headFilters = filterInfo.getHeadFilters();

        // 对过滤条件进行预处理
        for (QFilter qFilter : headFilters) {
            // The property and its nested filters are read before any renaming, so the handlers
            // below see the underscore names HANDLER_MAP uses.
            String property = qFilter.getProperty();
            List<QFilter.QFilterNest> nests = qFilter.getNests(true);
            // 处理过滤条件
            HANDLER_MAP.forEach((type, propertyList) -> {
                if (propertyList.contains(property)) {
                    QFilterHandlerEnum.handleQFilter(type, qFilter);
                    // Logged for any matched property, with a fixed message.
                    LOG.info("CadreFileSnapReportRepository.queryBatchBy---hrpi_pereduexp_schoolsystem");
                }
            });
            // Nested filters are checked against HANDLER_MAP by their own property, independently
            // of the parent's property.
            for (QFilter.QFilterNest nest : nests) {
                QFilter nestQFilter = nest.getFilter();
                HANDLER_MAP.forEach((type, propertyList) -> {
                    if (propertyList.contains(nestQFilter.getProperty())) {
                        QFilterHandlerEnum.handleQFilter(type, nestQFilter);
                    }
                });
            }
            // 处理关联子实体的过滤条件,将 firstentrel_firstdate 样式的转换为 firstentrel.firstdate
            if (HRStringUtils.isNotEmpty(property) && property.contains("_")) {
                // Example: "firstentrel_firstdate" becomes "firstentrel.firstdate". Nested filters
                // are renamed only when the parent property contains "_".
                String newProperty = handleQFilterProperty(property);
                qFilter.__setProperty(newProperty);
                for (QFilter.QFilterNest nest : nests) {
                    QFilter nestQFilter = nest.getFilter();
                    nestQFilter.__setProperty(handleQFilterProperty(nestQFilter.getProperty()));
                }
            }
        }
        // The same QFilter objects are changed in place, so FilterInfo now holds the rewritten
        // filters as well.
        qFilterList.addAll(headFilters);
        // The flag is true here; query passes false when it applies the same repository filter.
        qFilterList.add(CadreFileSnapReportRepository.handleFilter(filterInfo, basedataIdMap, true));
        return qFilterList;
    }

    /**
     * 将property字符串中 "_" 更改为 "."
     *
     * @param property 过滤属性
     * @return 转换后的属性
     */
    private String handleQFilterProperty(String property) {
        // String.split drops trailing empty parts, so "abc_" gives one part and comes back
        // unchanged.
        String[] split = property.split("_");
        if (split.length < 2) {
            return property;
        }
        StringBuilder result = new StringBuilder(split[0]);
        // Two parts: "firstentrel_firstdate" gives "firstentrel.firstdate".
        if (split.length == 2) {
            result.append('.');
            result.append(split[1]);
            return result.toString();
        }
        // Three or more parts keep the first underscore as a prefix:
        // "soebs_perregion_joinpartydate" gives "soebs_perregion.joinpartydate" and "a_b_c_d"
        // gives "a_b.c.d".
        result.append('_');
        result.append(split[1]);
        result.append('.');
        for (int i = 2; i < split.length; i++) {
            result.append(split[i]);
            if (i != split.length - 1) {
                result.append('.');
            }
        }
        return result.toString();
    }

    /**
     * 按当前批次查询报表数据
     *
     * @param reportQueryParam 报表查询参数
     * @param extra Others
     * @return DataSet of report result
     */
    @Override
    public DataSet query(final ReportQueryParam reportQueryParam, final Object extra) throws Throwable {
        // The platform passes the current slice of the id data set built in queryBatchBy.
        IReportBatchQueryInfo byBatchInfo = reportQueryParam.byBatchInfo();
        List<Row> currentBatchRows = byBatchInfo.getCurrentBatchRows();
        // With no rows a data set with no fields is returned instead of running a query.
        if (currentBatchRows == null || currentBatchRows.isEmpty()) {
            LOG.info("CadreFileSnapReportRepository.query,not found batch rows");
            return Algo.create(this.getClass().getName()).createDataSetBuilder(new RowMeta(new Field[0])).build();
        }
        LOG.info("CadreFileSnapReportRepository.query---begin query");
        long startTime = System.currentTimeMillis();
        // Starts empty so the finally log reports size 0 if an error occurs before the ids are
        // read.
        Set<Long> matIdsOfCurrentBatch = new HashSet<>();
        StopWatch stopWatch = new StopWatch();
        try {
            // 2.1 获取过滤条件
            FilterInfo filterInfo = reportQueryParam.getFilter();
            // 报表方案 id
            reportPlanId = filterInfo.getLong("report");
            // 2.2 获取查询字段
            Set<String> queryFieldSet = getQueryFields();
            // An empty set means the plan has no display fields; "id" alone keeps the select list
            // valid.
            if (CollectionUtils.isEmpty(queryFieldSet)) {
                queryFieldSet.add("id");
            }
            // 2.3 查询 table
            stopWatch.start();
            // Duplicate ids within the batch fall away in the set.
            matIdsOfCurrentBatch = getQueryIdList(currentBatchRows);
            Map<String, Object> basedataIdMap = (Map<String, Object>)reportQueryParam.getCustomParam()
                    .get("cadreFileCommonFilterBaseDataId");
            // The field set is joined with commas into one select list; the id filter limits the
            // query to this batch, and the repository filter is applied again with its flag false.
            DataSet dataSet =
                HRQueryEntityHelper.getInstance()
                    .getQueryDataSet(queryEntityType, String.join(",", queryFieldSet.toArray(new String[0])),
                        new QFilter[] {new QFilter("id", "in", matIdsOfCurrentBatch),
                            CadreFileSnapReportRepository.handleFilter(filterInfo, basedataIdMap, false)},
                        getOrderByKey(reportQueryParam),
                        CadreFileSnapReportRepository.relationMapFilter());
            // Split time covers the database query only; the later log shows the time through
            // grouping and sorting.
            stopWatch.split();
            String splitTime = stopWatch.toSplitString();
            LOG.info("CadreFileSnapReportListPlugin.query.queryById cost:{}", splitTime);
            // Read before grouping; the same keys drive groupBy below.
            final String[] appRemGroupFields = getAppRemGroupFields();
            // 剔除非数据库字段 job.information
            dataSet = new NotDBFieldDataSet((AbstractDataSet)dataSet, "job.information");
            // 按任免拼接分组字段分组
            GroupbyDataSet groupbyDataSet = dataSet.groupBy(appRemGroupFields);
            // 拼接聚合
            dataSet = groupbyDataSet
                .reduceGroup(new SnapAppRemReduceGroupFunctionWithCollector(dataSet.getRowMeta()));
            // Grouping does not keep the query's order, so the configured sort fields are applied
            // again in memory.
            dataSet = dataSet.orderBy(getDataSetOrderByVal());
            // The count runs on a copy so the set used below is not consumed. The cached maximum
            // of all batches loses the rows that grouping merged in this batch.
            byBatchInfo.setMaxRowCountCached(byBatchInfo.getMaxRowCountCached() - currentBatchRows.size()
                + dataSet.copy().count("id", true));
            // This split adds grouping, sorting and the count to the earlier query time.
            LOG.info("CadreFileReportListPlugin.query.groupByAppRem cost:{}", stopWatch.toSplitString());
            // 列计算
            dataSet = calculate(dataSet, filterInfo, queryFieldSet);
            return dataSet;
        } finally {
            LOG.info(MessageFormat.format(
                "CadreFileSnapReportRepository.query---end query by batch,current size={0},executeTime={1}"
                    + " ms.",
                matIdsOfCurrentBatch.size(), (System.currentTimeMillis() - startTime)));
        }
    }

    /**
     * 获取任免拼接所需 group by 的字段keys
     *
     * @return group by 字段
     */
    private String[] getAppRemGroupFields() {
        // The default splicing service is wrapped in an HR plugin proxy for
        // ICadreSnapAppRemSpliceExtPlugin so an extension of that interface can take part.
        ICadreSnapAppRemSpliceExtPlugin appRemSplicingService =
            (ICadreSnapAppRemSpliceExtPlugin)ServiceFactory
                .getService(CadreFileSnapReportAppRemSplicingServiceImpl.class);
        HRPluginProxy<ICadreSnapAppRemSpliceExtPlugin> pluginProxy =
            HRPlugInProxyFactory.create(appRemSplicingService, ICadreSnapAppRemSpliceExtPlugin.class,
                "kd.sdk.sihc.soebs.business.extpoint.report.ICadreSnapAppRemSpliceExtPlugin", null);
        // Calls getGroupFieldsKey through callReplaceIfPresent and takes element 0 of the returned
        // list as the group-by keys.
        return pluginProxy.callReplaceIfPresent(plugin -> ((IBaseAppRemSpliceExtPlugin)plugin).getGroupFieldsKey())
            .get(0);
    }

    /**
     * Built-in computed columns run first, then extension calculations, which therefore see the
     * added age column.
     */
    private DataSet calculate(DataSet dataSet, FilterInfo filterInfo, Set<String> queryFieldSet) {
        dataSet = addCalculate(dataSet, filterInfo, queryFieldSet);
        return CadreFileSnapReportExtCommon.addExtCalculate(dataSet, filterInfo, queryFieldSet);
    }

    /**
     * 添加动态计算列
     *
     * @param dataSet 数据集
     * @return 返回计算过后的数据集
     */
    private DataSet addCalculate(DataSet dataSet, FilterInfo filterInfo, Set<String> queryFieldSet) {
        // A null data set is logged and returned as is.
        if (dataSet == null) {
            LOG.info("CadreFileSnapReportRepository.addCalculate dataset is null");
            return dataSet;
        }
        // 只有需要动态计算列时，再进行计算
        if (hasCalculateField(queryFieldSet)) {
            // 查询日期
            Date queryDate = CadreFileSnapReportRepository.getHisQueryDate(filterInfo);
            // Only the values for requested computed columns go in the map; for "age" the value is
            // the history query date, not the current date.
            Map<String, Object> paramMap = new HashMap<>(16);
            if (queryFieldSet.contains("age")) {
                paramMap.put("age", queryDate);
            }
            // The map function receives the row meta of the grouped, sorted data set, which
            // includes "birthday" because addCalculateField added it to the query.
            dataSet = dataSet.map(new SnapDynamicCalculateMapFunction(dataSet.getRowMeta(), paramMap));
        }
        return dataSet;
    }

    /**
     * 是否有动态计算的字段
     *
     * @param queryFieldSet 查询字段
     * @return 是否包含计算字段
     */
    private boolean hasCalculateField(Set<String> queryFieldSet) {
        // Returns true as soon as one key of CALCULATE_COLUMN_MAP is among the queried fields.
        for (String calculateColumn : CALCULATE_COLUMN_MAP.keySet()) {
            if (queryFieldSet.contains(calculateColumn)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 报表id集合
     *
     * @param currentBatchRows 当前批次行
     * @return id 集合
     */
    public Set<Long> getQueryIdList(List<Row> currentBatchRows) {
        // Sized for one batch, since queryBatchBy sets 1000 rows per batch.
        Set<Long> matIdsOfCurrentBatch = Sets.newHashSetWithExpectedSize(BATCH_COUNT);
        for (Row currentBatchRow : currentBatchRows) {
            // Column 0 is the id, the only column in the data set buildBatchDataSet creates.
            Long matId = currentBatchRow.getLong(0);
            matIdsOfCurrentBatch.add(matId);
        }
        return matIdsOfCurrentBatch;
    }

    /**
     * 获取报表列 field 集合
     *
     * @return 查询字段集合
     */
    private Set<String> getQueryFields() {
        // Keys of this map are the configured display field keys for the current reportPlanId.
        Map<String, String> map = ReportDisplayDomainService.getField(reportPlanId);
        // A linked set keeps insertion order for the select list and drops keys added twice by the
        // steps below.
        Set<String> queryFieldSet = Sets.newLinkedHashSetWithExpectedSize(map.size());
        // No configured fields gives an empty set; query then adds only "id".
        if (map.size() < 1) {
            return queryFieldSet;
        }
        queryFieldSet.add("id");
        queryFieldSet.addAll(map.keySet());
        // Sort fields are queried too so the in-memory orderBy in query can find them.
        queryFieldSet.addAll(Lists.newArrayList(getSortFieldsQueryKeyArr()));
        // Must run after the display keys are added, because it only adds dependencies of keys
        // already present.
        addCalculateField(queryFieldSet);
        // Depends on "job.information" already being in the set from the display keys.
        addAppRemField(queryFieldSet);
        CadreFileSnapReportExtCommon.addExtQueryFields(queryFieldSet);
        return queryFieldSet;
    }

    /**
     * 添加拼接字段
     *
     * @param queryFieldSet 查询字段
     */
    private void addAppRemField(Set<String> queryFieldSet) {
        CadreFileSnapReportAppRemSplicingServiceImpl service =
            new CadreFileSnapReportAppRemSplicingServiceImpl();
        // The six source fields (company name and id, admin org name and id, position name, job
        // name) are queried so the grouped rows can be spliced into "job.information".
        if (queryFieldSet.contains("job.information")) {
            queryFieldSet.add(service.getCompanyName());
            queryFieldSet.add(service.getCompanyId());
            queryFieldSet.add(service.getAdminOrgName());
            queryFieldSet.add(service.getAdminOrgId());
            queryFieldSet.add(service.getPositionName());
            queryFieldSet.add(service.getJobName());
        }
    }

    /**
     * 如果是计算列的话，需要添加依赖列
     *
     * @param queryFieldSet 查询字段
     */
    private void addCalculateField(Set<String> queryFieldSet) {
        // Example: "age" in the set adds "birthday", which the age calculation reads.
        for (Map.Entry<String, List<String>> entry : CALCULATE_COLUMN_MAP.entrySet()) {
            if (queryFieldSet.contains(entry.getKey())) {
                queryFieldSet.addAll(entry.getValue());
            }
        }
    }

    /**
     * 根据主键集合构建只含 id 列的分批数据集
     *
     * @param ids 主键集合
     * @return 数据集
     */
    private DataSet buildBatchDataSet(List<Object> ids) {
        // One LongType "id" column; getQueryIdList reads it back by index 0.
        RowMeta rowMeta = new RowMeta(new Field[] {new Field("id", DataType.LongType)});
        DataSetBuilder dataSetBuilder =
            Algo.create(this.getClass().getName()).createDataSetBuilder(rowMeta);
        // Ids are appended in query order, so batches follow that order.
        for (Object id : ids) {
            dataSetBuilder.append(new Object[] {id});
        }
        return dataSetBuilder.build();
    }

    /**
     * 获取查询排序方式，优先使用界面排序
     *
     * @param queryParam 报表查询参数
     * @return String order by
     */
    private String getOrderByKey(ReportQueryParam queryParam) {
        // Any sort chosen on the report UI takes precedence over the configured rule.
        String sortInfo = queryParam.getSortInfo();
        if (sortInfo != null) {
            return sortInfo;
        }
        // Fallback to the sort rule configured for "soebs_cadrefilesnapreport", used both for the
        // id query and for each batch's query.
        return sorRuleService.getSortRuleOrderByVal("soebs_cadrefilesnapreport");
    }

    /**
     * 获取数据集排序字段
     *
     * @return 排序字段
     */
    private String[] getDataSetOrderByVal() {
        // Field names used with DataSet.orderBy after grouping.
        String[] sortFieldsArr =
            sorRuleService.getSortFieldsArr("soebs_cadrefilesnapreport");
        LOG.info("CadreFileSnapReportListPlugin.getDataSetOrderByVal: {}", Arrays.toString(sortFieldsArr));
        return sortFieldsArr;
    }

    /**
     * 获取排序字段的查询key
     *
     * @return 排序字段查询key
     */
    private String[] getSortFieldsQueryKeyArr() {
        // Query keys for the sort fields; getQueryFields adds them so the sorted columns exist in
        // each batch's data set.
        String[] sortFieldsQueryKeyArr =
            sorRuleService.getSortFieldsQueryKeyArr("soebs_cadrefilesnapreport");
        LOG.info("CadreFileSnapReportListPlugin.getSortFieldsQueryKeyArr: {}",
            Arrays.toString(sortFieldsQueryKeyArr));
        return sortFieldsQueryKeyArr;
    }

}
