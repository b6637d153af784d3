/*
 * Runs the snapshot cadre file report form: on open it registers selection listeners on the
 * organization, category and display-plan fields and the filter grid. It binds the filter grid to
 * the query entity and sets a default date range. It blocks a query until both dates and a display
 * plan are filled, and passes the filter grid's chosen base-data ids to the query as custom
 * parameters. After a query it shows the row count. The SNAPCADRE report type is sent to every
 * place that opens display plans (plan list, quick add, plan config drawer), so they only handle
 * plans of that type. The filter grid's entity is set in beforeBindData and its display fields in
 * afterBindData, so that order must hold.
 */
package kd.sihc.soebs.formplugin.web.cadre.report;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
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
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateRangeEdit;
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
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.domain.repository.CadreFileSnapReportRepository;
import kd.sihc.soebs.business.domain.roster.ReportPlanDomainService;
import kd.sihc.soebs.common.enums.ReportTypeEnum;
import kd.sihc.soebs.formplugin.web.report.helper.CadreReportHelper;

public final class CadreFileSnapReportRptPlugin extends AbstractReportFormPlugin
        implements BeforeF7SelectListener, BeforeFilterF7SelectListener, BeforeQuickAddNewListener {
    /**
     * Key of the edit icon next to the display plan; onGetControl attaches the click listener to
     * it and beforeClick reacts only to clicks from it.
     */
    String KEY_REPORT_EDIT = "reportvectorap";
    private static final String OP_TYPE = "op_type";
    String KEY_REPORTPLANCONFIG = "soebs_reportplanconfig";

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // 管理组织添加事件
        MulBasedataEdit adminOrg = this.getControl("adminorg");
        adminOrg.addBeforeF7SelectListener(this);
        // 管理人员类别
        MulBasedataEdit cadreCateGory = this.getControl("cadrecategory");
        cadreCateGory.addBeforeF7SelectListener(this);
        // 显示方案
        BasedataEdit report = this.getControl("report");
        report.addBeforeQuickAddNewListener(this);
        report.addBeforeF7SelectListener(this);
        // 过滤方案
        FilterGrid filterGrid = this.getControl("filtergridap");
        filterGrid.addBeforeF7SelectListener(this);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
    }


    @Override
    public void setSortAndFilter(List<SortAndFilterEvent> allColumns) {
        super.setSortAndFilter(allColumns);
        for (SortAndFilterEvent column : allColumns) {
            // Column filtering is switched on for every column except the quit type name and job
            // information columns, which keep what the base class set.
            if (!column.getColumnName().equals("quittype.name") && !column.getColumnName().equals("job.information")) {
                column.setFilter(true);
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String fieldKey = evt.getProperty().getName();
        // The F7 form is cast to a list show parameter; the filter list comes from it by
        // reference, so adding to it narrows the list that opens.
        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
        List<QFilter> filters = showParameter.getListFilterParameter().getQFilters();
        // 展示方案
        if (HRStringUtils.equals(fieldKey, "report")) {
            // Only plans of the SNAPCADRE type are listed, oldest first by creation time, and the
            // type is passed so the list form knows which plans it serves.
            filters.add(ReportPlanDomainService.getPlanFilter(ReportTypeEnum.SNAPCADRE.getType()));
            showParameter.setCustomParam("type", ReportTypeEnum.SNAPCADRE.getType());
            showParameter.getListFilterParameter().setOrderBy("createtime");
        }
    }

    @Override
    public void beforeF7Select(BeforeFilterF7SelectEvent evt) {
        String fieldName = evt.getFieldName();
        List<QFilter> filters = evt.getQfilters();
        // A prefix match, so any filter-grid field key starting with the organization field of the
        // appointment relation takes this branch.
        if (fieldName.startsWith("soebs_appointremoverel.adminorgvid")) {
            QFilter filter = addAdminOrgFilter(filters, "id");
            // The structure filter is only built when the permission filter exists and carries a
            // value; it is serialized so the F7 form can rebuild it from the custom parameter.
            if (filter != null && filter.getValue() != null) {
                QFilter numberFilter = CadreReportHelper.getStructFilter(filter);
                evt.addCustomParam("bizQFilterKey", numberFilter.toSerializedString());
            }
            // The search date is the end of the query range ("enddate"), in both branches.
            Date date = getModel().getDataEntity().getDate("enddate");
            evt.addCustomParam("searchdate", date);
            // The F7 is pointed at the same base entity as the header organization field, so both
            // pick from one source.
            MulBasedataEdit adminorgEdit = (MulBasedataEdit) getView().getControl("adminorg");
            MulBasedataProp property = (MulBasedataProp) adminorgEdit.getProperty();
            evt.setRefEntityId(property.getBaseEntityId());

        } else if ("adminorg".equals(fieldName)) {
            Date date = getModel().getDataEntity().getDate("enddate");
            evt.addCustomParam("searchdate", date);
            MulBasedataEdit adminorgEdit = (MulBasedataEdit) getView().getControl("adminorg");
            MulBasedataProp property = (MulBasedataProp) adminorgEdit.getProperty();
            evt.setRefEntityId(property.getBaseEntityId());
        }
    }

    /**
     * Starts from "id is not null" and lets the repository add the default organization
     * restriction for the form's permission app; a non-null result is appended to the caller's
     * list and also returned so the caller can derive further filters from it.
     */
    private QFilter addAdminOrgFilter(List<QFilter> filters, final String fieldName) {
        QFilter filter = QFilter.isNotNull("id");
        String checkRightAppId = this.getView().getFormShowParameter().getCheckRightAppId();
        QFilter result = CadreFileSnapReportRepository.addDefaultAdminOrgFilter(filter, fieldName, checkRightAppId);
        if (result != null) {
            filters.add(result);
        }
        return result;
    }

    @Override
    public void onGetControl(OnGetControlArgs args) {
        // Registers this plugin as click listener of the edit icon so that beforeClick receives
        // its clicks.
        Vector vector = this.getControl(KEY_REPORT_EDIT);
        vector.addClickListener(this);;
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        if (HRStringUtils.equals(key, KEY_REPORT_EDIT)) {
            // The default click handling is cancelled and the plan config form is opened instead.
            evt.setCancel(true);
        DynamicObject report = (DynamicObject) this.getView().getModel().getValue("report");
        FormShowParameter showParameter = new FormShowParameter();
            // 设置打开方案修改界面的 操作类型
            showParameter.setCustomParam(OP_TYPE, "modify");
            // Inside this branch the key is the edit icon's key, so the id is always set: the
            // chosen plan's id, or the id of the default SNAPCADRE plan when no plan is selected.
            if (!"new".equals(key)) {
                if (report == null) {
                    showParameter.setCustomParam("id", ReportPlanDomainService.getDefaultPlan(ReportTypeEnum.SNAPCADRE.getType()).get("id"));
                } else {
                    showParameter.setCustomParam("id", report.get("id"));
                }
            }
        showParameter.setFormId(KEY_REPORTPLANCONFIG);
        showParameter.setCustomParam("type", ReportTypeEnum.SNAPCADRE.getType());
        // 以抽屉形式打开
        showParameter.getOpenStyle().setShowType(ShowType.PageDrawer);
        showParameter.getOpenStyle().setPlaceholder(false);
        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("1050px");
        styleCss.setHeight("100%");
        showParameter.getOpenStyle().setInlineStyleCss(styleCss);
        showParameter.getOpenStyle().setFloatingDirection(FloatingDirection.RightCenter);
        showParameter.setHasRight(true);
        this.getView().showForm(showParameter);
        }
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        IReportView view = this.getView();
        // Declares the report list as a custom control of the view.
        view.addCustomControls(new String[] {"reportlistap"});


        // 设置过滤区实体及字段
        FilterGrid filterGrid = this.getControl("filtergridap");
        // The filter grid must know its entity before the helper sets the filterable fields from
        // that same entity.
        filterGrid.setEntityNumber("soebs_cadrefilesnapreportquery");
        CadreReportHelper.setFilterFields("soebs_cadrefilesnapreportquery", filterGrid);
        view.getFormShowParameter().setCustomParam("type", ReportTypeEnum.SNAPCADRE.getType());

    }

    @Override
    public void afterBindData(EventObject e) {
        DateRangeEdit dateRangeEdit = this.getControl("date");
        // Dates after today cannot be picked; the range defaults from the first day of the current
        // month to now, so a form opened mid-month covers the month so far.
        dateRangeEdit.setMaxDate(new Date());
            //设置控件的值
            String headdatestart = dateRangeEdit.getStartDateFieldKey();
            String headdateend = dateRangeEdit.getEndDateFieldKey();
            getModel().setValue(headdatestart, HRDateTimeUtils.getFirstDayOfCurrentMonth());
            getModel().setValue(headdateend, new Date());
        this.getView().updateView("date");
        // 设置过滤区显示字段
        FilterGrid filterGrid = this.getControl("filtergridap");
        // Display fields are set here, after binding, on the grid whose entity beforeBindData
        // already fixed.
        CadreReportHelper.setDisplayFields("soebs_cadrefilesnapreportquery", filterGrid);
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        FilterInfo filterInfo = queryParam.getFilter();
        List<String> errorInfo = new ArrayList<>();
        // Every missing item is collected first, so one tip names them all; a report id of 0 means
        // no display plan is chosen.
        if (filterInfo.getDate("begindate") == null || filterInfo.getDate("enddate") == null) {
            errorInfo.add(ResManager.loadKDString("“查询日期”", "CadreFileReportPlugin_0", "sihc-soebs-formplugin"));
        }
        if (filterInfo.getLong("report") == 0) {
            errorInfo.add(ResManager.loadKDString("“显示方案”", "CadreFileReportPlugin_1", "sihc-soebs-formplugin"));
        }
        if (!errorInfo.isEmpty()) {
            // For example, with no dates and no plan, the two labels are joined with "、" into a
            // single message, and returning false stops the query.
            String errorMsg = String.join("、", errorInfo.toArray(new String[] {}));
            this.getView().showTipNotification(
                    String.format(ResManager.loadKDString("请按要求填写%s。", "CadreFileReportPlugin_2", "sihc-soebs-formplugin"), errorMsg));
            return false;
        }
        return super.verifyQuery(queryParam);
    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        super.beforeQuery(queryParam);
        ReportList reportList = this.getControl("reportlistap");
        // The report list is shown without its settings row.
        reportList.setHasSettingRow(false);
        // Custom query parameters: the page id, plus a map from each filter-grid field to its
        // chosen base-data ids as Long values, and the permission app id.
        HashMap<String, Object> map = new HashMap<>(16);
        map.put("cadreFilePageId", this.getView().getPageId());
        // 传递FilterGrid参数baseDataId
        FilterGrid filterGrid = this.getControl("filtergridap");
        FilterCondition filterCondition = filterGrid.getFilterGridState().getFilterCondition();
        List<SimpleFilterRow> filterRow = filterCondition.getFilterRow();
        HashMap<String, Object> baseDataIdMap = new HashMap<>(16);
        for (SimpleFilterRow simpleFilterRow : filterRow) {
            List<FilterValue> baseDataIds = simpleFilterRow.getBaseDataIds();
            if (!CollectionUtils.isEmpty(baseDataIds)) {
                List<Long> baseDataIdList = baseDataIds.stream()
                        .map(filterValue -> Long.parseLong(String.valueOf(filterValue.getValue())))
                        .collect(Collectors.toList());
                baseDataIdMap.put(simpleFilterRow.getFieldName(), baseDataIdList);
            }
        }
        baseDataIdMap.put("checkRightAppId", this.getView().getFormShowParameter().getCheckRightAppId());
        map.put("cadreFileCommonFilterBaseDataId", baseDataIdMap);
        this.getQueryParam().setCustomParam(map);
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
    }

    /**
     * Gives the current row count of the report list, counted the same way afterQuery counts it.
     */
    public Integer resetDataCount() {
        return CadreReportHelper.getRowCount(this.getControl("reportlistap"));
    }

    @Override
    public void afterQuery(ReportQueryParam queryParam) {
        super.afterQuery(queryParam);
        int rowCount = CadreReportHelper.getRowCount(this.getControl("reportlistap"));
        Label label = (Label) this.getView().getControl("labelap");
        // MessageFormat formats the count as a number with grouping, so 1234 rows show as "1,234".
        label.setText(MessageFormat.format(ResManager.loadKDString("共{0}条", "CadreFileReportPlugin_3", "sihc-soebs-formplugin"), rowCount));
    }

    @Override
    public void beforeQuickAddNew(BeforeQuickAddNewEvent beforeQuickAddNewEvent) {
        FormShowParameter formShowParameter = beforeQuickAddNewEvent.getShowParameter();
        // Quick-adding a display plan passes the SNAPCADRE type so the new plan belongs to this
        // report.
        formShowParameter.setCustomParam("type", ReportTypeEnum.SNAPCADRE.getType());
    }

}
