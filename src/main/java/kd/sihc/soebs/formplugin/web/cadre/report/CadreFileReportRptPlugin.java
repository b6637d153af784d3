/*
 * Runs the cadre file report form. It limits the pickers for the display plan, administrative
 * organisation and filter-grid fields, and refuses a query until a query date and a display plan
 * are chosen. Before each query it packs the filter grid's chosen base-data ids, the page id and
 * the permission app id into the query's custom parameters. After the query it shows the row count
 * in a label and fills each row's operate column with link text that opens a modal preview for
 * that row's id. Every listener is attached in registerListener, so each control named there must
 * exist on the form.
 */
package kd.sihc.soebs.formplugin.web.cadre.report;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FloatingDirection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Control;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.form.field.events.BeforeQuickAddNewEvent;
import kd.bos.form.field.events.BeforeQuickAddNewListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.IReportView;
import kd.bos.report.ReportList;
import kd.bos.report.events.SortAndFilterEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.domain.repository.CadreFileReportRepository;
import kd.sihc.soebs.business.domain.roster.ReportPlanDomainService;
import kd.sihc.soebs.common.enums.ReportTypeEnum;
import kd.sihc.soebs.common.util.DateUtils;
import kd.sihc.soebs.formplugin.web.report.helper.CadreReportHelper;

/**
 * The form is itself the listener for picker, filter-picker, quick-add and hyperlink events,
 * passing this to each control when it registers.
 */
public final class CadreFileReportRptPlugin extends AbstractReportFormPlugin
        implements BeforeF7SelectListener, BeforeFilterF7SelectListener, BeforeQuickAddNewListener, HyperLinkClickListener {

    /**
     * The only structure project id sent to the manageorg filter picker, serialised as the
     * one-element JSON list.
     */
    private static final long CADRE_STRUCT_ID = 1040L;
    private static final long ADMIN_STRUCT_ID = 1010L;
    /**
     * Key of the control whose click is intercepted in beforeClick to open the plan configuration
     * drawer.
     */
    String KEY_REPORT_EDIT = "reportvectorap";
    private static final String OP_TYPE = "op_type";
    String KEY_REPORTPLANCONFIG = "soebs_reportplanconfig";

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        //为行政组织、队伍类别设置选择器
        MulBasedataEdit adminOrg = (MulBasedataEdit) this.getControl("adminorg");
        // The shared picker handler below acts only on the report field, so these two
        // registrations add no filter of their own.
        adminOrg.addBeforeF7SelectListener(this);
        MulBasedataEdit cadreCateGory = (MulBasedataEdit) this.getControl("cadrecategory");
        cadreCateGory.addBeforeF7SelectListener(this);
        //为方案设置快捷新增
        BasedataEdit report = (BasedataEdit) this.getControl("report");
        //注册监听事件
        report.addBeforeQuickAddNewListener(this);
        // Picker choices for the plan are limited to cadre-type plans, and quick-add forms are
        // tagged with the same type.
        report.addBeforeF7SelectListener(this);
        //为过滤设置选择器
        FilterGrid filterGrid = (FilterGrid) this.getControl("filtergridap");
        // Filter-grid picker events arrive at the BeforeFilterF7SelectEvent overload, not the
        // plain picker one.
        filterGrid.addBeforeF7SelectListener(this);
        //注册点击事件
        this.addClickListeners(KEY_REPORT_EDIT);
        //注册分录超链监听事件
        ReportList list = (ReportList) this.getControl("reportlistap");
        // Hyperlink clicks react only to the operatecolumn field.
        list.addHyperClickListener(this);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);

    }

    /**
     * 除任免前职务信息、操作列外，其余列均可筛选
     */
    @Override
    public void setSortAndFilter(List<SortAndFilterEvent> allColumns) {
        super.setSortAndFilter(allColumns);
        for (SortAndFilterEvent column : allColumns) {
            if (!column.getColumnName().equals("job.information")
                    && !HRStringUtils.equals(column.getColumnName(), "operatecolumn")) {
                column.setFilter(true);
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // The filter list belongs to the picker's own show parameter, so adding to it narrows what
        // the picker lists.
        String fieldKey = evt.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
        List<QFilter> filters = showParameter.getListFilterParameter().getQFilters();
        if (HRStringUtils.equals(fieldKey, "report")) {
            filters.add(ReportPlanDomainService.getPlanFilter(ReportTypeEnum.CADRE.getType()));
        }
    }

    @Override
    public void beforeF7Select(BeforeFilterF7SelectEvent evt) {
        String fieldKey = evt.getFieldName();
        List<QFilter> filters = evt.getQfilters();

        // Prefix match, so any filter field whose name starts with this path takes this branch.
        // The permission filter is added to the picker, and when it has a value a structure filter
        // derived from it is serialised under bizQFilterKey.
        if (fieldKey.startsWith("hrpi_appointremoverel.adminorg")) {
            QFilter filter = addAdminOrgFilter(filters, "id");
            if (filter != null && filter.getValue() != null) {
                //添加过滤条件到过滤的F7中
                QFilter numberFilter = CadreReportHelper.getStructFilter(filter);
                evt.addCustomParam("bizQFilterKey", numberFilter.toSerializedString());
            }
            //历史 查询的时间
            final Date date = this.getModel().getDataEntity().getDate("date");

            evt.addCustomParam("searchdate", date);

            //使用行政组织字段的基础资料实体作为F7引用实体
            final MulBasedataEdit adminorgEdit2 = (MulBasedataEdit) getView().getControl("adminorg");
            final MulBasedataProp property = (MulBasedataProp) adminorgEdit2.getProperty();
            // The picker browses the same base entity as the form's adminorg field.
            evt.setRefEntityId(property.getBaseEntityId());
        } else if (fieldKey.startsWith("manageorg")) {
            evt.addCustomParam("custom_parent_f7_prop", "manageorg");
            evt.addCustomParam("struct_project_is_to_all_areas", "true");
            List<Long> ids = Collections.singletonList(CADRE_STRUCT_ID);
            evt.addCustomParam("struct_project_ids", SerializationUtils.toJsonString(ids));
        } else if ("adminorg".equals(fieldKey)) {
            final Date date = this.getModel().getDataEntity().getDate("date");
            evt.addCustomParam("searchdate", date);
            final MulBasedataEdit adminorgEdit2 = (MulBasedataEdit) getView().getControl("adminorg");
            final MulBasedataProp property = (MulBasedataProp) adminorgEdit2.getProperty();
            //使用行政组织字段的基础资料实体作为F7引用实体
            evt.setRefEntityId(property.getBaseEntityId());
        }
    }

    /**
     * Starts from an id-not-null filter and passes it, the field name and the form's permission
     * app id to the repository. A non-null result is appended to the caller's list and returned;
     * null means nothing is added and the caller skips bizQFilterKey.
     */
    private QFilter addAdminOrgFilter(List<QFilter> filters, String fieldName) {

        QFilter filter = QFilter.isNotNull("id");
        String checkRightAppId = this.getView().getFormShowParameter().getCheckRightAppId();
        QFilter result = CadreFileReportRepository.addDefaultAdminOrgFilter(filter, fieldName, checkRightAppId);
        if (result != null) {
            filters.add(result);
        }
        return result;
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        if (HRStringUtils.equals(key, KEY_REPORT_EDIT)) {
            // The default click handling is cancelled; the configuration drawer opens instead.
            evt.setCancel(true);
            DynamicObject report = (DynamicObject) this.getView().getModel().getValue("report");

            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setCustomParam(OP_TYPE, "modify");
            if (!"new".equals(key)) {
                // With no plan chosen, the default cadre plan's id is sent so the drawer still
                // opens on a plan.
                if (report == null) {
                    showParameter.setCustomParam("id", ReportPlanDomainService.getDefaultPlan(ReportTypeEnum.CADRE.getType()).get("id"));
                } else {
                    showParameter.setCustomParam("id", report.get("id"));
                }
            }
            //标记为干部台账
            showParameter.setCustomParam("type", ReportTypeEnum.CADRE.getType());

            // Opens as a drawer 1050px wide at full height, floating at the right centre.
            showParameter.setFormId(KEY_REPORTPLANCONFIG);
            showParameter.getOpenStyle().setShowType(ShowType.PageDrawer);
            showParameter.getOpenStyle().setPlaceholder(false);
            StyleCss styleCss = new StyleCss();
            styleCss.setWidth("1050px");
            styleCss.setHeight("100%");
            showParameter.getOpenStyle().setInlineStyleCss(styleCss);
            //对齐方式为右对齐
            showParameter.getOpenStyle().setFloatingDirection(FloatingDirection.RightCenter);
            showParameter.setHasRight(true);
            this.getView().showForm(showParameter);
        }
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        IReportView view = this.getView();
        view.addCustomControls(new String[]{"reportlistap"});
        //添加过滤字段
        FilterGrid filterGrid = (FilterGrid) this.getControl("filtergridap");
        // The grid's entity must be set before the helper fills filter fields from the same
        // entity.
        filterGrid.setEntityNumber("soebs_cadrefilereportquery");
        CadreReportHelper.setFilterFields("soebs_cadrefilereportquery", filterGrid);

        // Marks this view's show parameter with the cadre report type.
        view.getFormShowParameter().setCustomParam("type", ReportTypeEnum.CADRE.getType());
    }

    @Override
    public void afterBindData(EventObject e) {
        // Resets the query date to now in the current user's time zone on each data binding,
        // replacing any earlier value.
        this.getModel().setValue("date", DateUtils.getUserTimeZoneNow(RequestContext.get().getCurrUserId()));
        FilterGrid filterGrid = (FilterGrid) this.getControl("filtergridap");
        CadreReportHelper.setDisplayFields("soebs_cadrefilereportquery", filterGrid);
    }

    @Override
    public void afterQuery(ReportQueryParam queryParam) {
        super.afterQuery(queryParam);
        // The count is read from the report list after the query; MessageFormat groups digits, so
        // 1234 rows show as 共1,234条.
        int rowCount = CadreReportHelper.getRowCount((ReportList) this.getControl("reportlistap"));
        Label label = (Label) this.getView().getControl("labelap");
        label.setText(MessageFormat.format(ResManager.loadKDString("共{0}条", "CadreFileReportPlugin_3", "sihc-soebs-formplugin"), rowCount));
    }

    public Integer resetDataCount() {
        // Same count as the label, read fresh from the report list.
        return CadreReportHelper.getRowCount((ReportList) this.getControl("reportlistap"));
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        FilterInfo filterInfo = queryParam.getFilter();
        List<String> errorInfo = new ArrayList<>();
        // Both checks run before returning so one tip names every missing field. A report id of 0
        // counts as unset; with both missing, the two names are joined with 、 into a single
        // message and the query is refused.
        if (filterInfo.getDate("date") == null) {
            errorInfo.add(ResManager.loadKDString("“查询日期”", "CadreFileReportPlugin_0", "sihc-soebs-formplugin"));
        }
        if (filterInfo.getLong("report") == 0) {
            errorInfo.add(ResManager.loadKDString("“显示方案”", "CadreFileReportPlugin_1", "sihc-soebs-formplugin"));
        }
        if (!errorInfo.isEmpty()) {
            String errorMsg = String.join("、", errorInfo.toArray(new String[0]));
            getView().showTipNotification(String.format(ResManager.loadKDString("请按要求填写%s。", "CadreFileReportPlugin_2", "sihc-soebs-formplugin"), errorMsg));
            return false;
        }
        // Only when both values are present does the base class decide.
        return super.verifyQuery(queryParam);
    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        super.beforeQuery(queryParam);
        //设置汇总行为false
        ReportList reportList = (ReportList) this.getControl("reportlistap");
        // No setting row is shown in the result list.
        reportList.setHasSettingRow(false);

        //过滤
        HashMap<String, Object> map = new HashMap<>(16);
        map.put("cadreFilePageId", this.getView().getPageId());
        FilterGrid filterGrid = (FilterGrid) this.getControl("filtergridap");
        FilterCondition filterCondition = filterGrid.getFilterGridState().getFilterCondition();
        List<SimpleFilterRow> filterRow = filterCondition.getFilterRow();

        HashMap<String, Object> baseDataIdMap = new HashMap<>(16);
        // Only base-data ids are carried over; rows without them are skipped. Each value is parsed
        // as a long through its string form, e.g. "101","102" becomes [101, 102] under the row's
        // field name, and a later row with the same field name replaces the earlier list.
        for (SimpleFilterRow simpleFilterRow : filterRow) {
            List<FilterValue> baseDataIds = simpleFilterRow.getBaseDataIds();
            if (!CollectionUtils.isEmpty(baseDataIds)) {
                List<Long> baseDataIdList = baseDataIds.stream().map(filterValue -> Long.parseLong(String.valueOf(filterValue.getValue()))).collect(Collectors.toList());
                baseDataIdMap.put(simpleFilterRow.getFieldName(), baseDataIdList);
            }
        }
        baseDataIdMap.put("checkRightAppId", this.getView().getFormShowParameter().getCheckRightAppId());
        map.put("cadreFileCommonFilterBaseDataId", baseDataIdMap);
        // Replaces the query's custom parameters with this map rather than merging into them.
        this.getQueryParam().setCustomParam(map);
    }

    @Override
    public void beforeQuickAddNew(BeforeQuickAddNewEvent beforeQuickAddNewEvent) {
        BaseShowParameter formShowParameter = (BaseShowParameter) beforeQuickAddNewEvent.getShowParameter();
        // A plan created through quick add is tagged as a cadre plan.
        formShowParameter.setCustomParam("type", ReportTypeEnum.CADRE.getType());
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        String fieldName = hyperLinkClickEvent.getFieldName();
        if (HRStringUtils.equals(fieldName, "operatecolumn")) {
            ReportList reportList = (ReportList) this.getControl("reportlistap");
            // The clicked row's id is read as a string and sent to the preview form.
            DynamicObject rowData = reportList.getReportModel().getRowData(hyperLinkClickEvent.getRowIndex());
            showAppEdiForm(rowData.getString("id"));
        }
    }

    private void showAppEdiForm(String cadreFileId) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("soebs_previewappform_repo");
        // Opens modally with the row id as cadreFileId.
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("cadreFileId", cadreFileId);
        getView().showForm(showParameter);
    }

    @Override
    public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
        super.processRowData(gridPK, rowData, queryParam);
        // Null or empty data leaves nothing to fill; otherwise every row's operatecolumn gets the
        // link text so the hyperlink has something to show.
        if (rowData == null || rowData.size() == 0) {
            return;
        }
        for (DynamicObject dynamicObject : rowData) {
            dynamicObject.set("operatecolumn", ResManager.loadKDString("查看任免审批表", "CadreFileReportRptPlugin_0", "sihc-soebs-formplugin"));
        }
    }
}
