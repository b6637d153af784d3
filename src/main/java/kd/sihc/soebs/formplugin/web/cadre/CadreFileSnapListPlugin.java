/*
 * Drives the cadre file snapshot list. setFilter shows only the latest version of each snapshot,
 * ordered by rule sort number, then employee number, then newest creation time. The filter-panel
 * hooks preset the management unit default, clear the org default once per page, and pin the
 * organisation pickers to fixed structure schemes. Clicking an employee name opens a snapshot
 * detail tab only if two checks pass: a specific permission on soebs_cadrefilesnap, and a
 * data-rule match through validateManageOrg. The detail form receives the file id, the source
 * entity, and the employee and assignment ids. The headshot and name columns are frozen when they
 * are present.
 */
package kd.sihc.soebs.formplugin.web.cadre;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.IListColumn;
import kd.bos.list.IListColumnConfig;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

import org.apache.commons.collections4.CollectionUtils;

/**
 * @desc: 干部档案基本信息快照列表插件类
 */
public final class CadreFileSnapListPlugin extends HRDataBaseList implements
    ItemClickListener,ManageOrgCommonFilter {

    /**
     * Filter column events are handed wholly to filterManager from ManageOrgCommonFilter; this
     * class adds no conditions of its own here.
     */
    public void filterColumnSetFilter(SetFilterEvent args) {
        filterManager(args);
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        //清除人员摘要卡片的异动子流程查询的额外参数
        CleanHrDataPermStructProjectId.cleanDataPermStructProjectId(getView());
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);

        String fieldName = args.getFieldName();
        // Both the name key and the id key are matched, so the picker gets the same scheme
        // whichever key the event carries.
        if ("manageorg.name".equals(fieldName)
            || "manageorg.id".equals(fieldName)) {
            // 指定管理组织使用的结构方案
            Map<String, Object> customParams = args.getCustomParams();
            customParams.put("struct_project_is_to_all_areas", "true");
            List<Long> ids = Collections.singletonList(1040L);
            // The id list is sent as a JSON array string, so the single scheme 1040 goes out as
            // "[1040]" alongside the all-areas flag.
            customParams.put("struct_project_ids", SerializationUtils.toJsonString(ids));
        }
        if ("adminorg.name".equals(fieldName)
            || "adminorg.id".equals(fieldName)) {
            // 指定行政组织使用的结构方案
            Map<String, Object> customParams = args.getCustomParams();
            customParams.put("struct_project_is_to_all_areas", "true");
            List<Long> ids = Collections.singletonList(1010L);
            customParams.put("struct_project_ids", SerializationUtils.toJsonString(ids));
        }
    }

    /**
     * Runs when the filter panel is initialised. It first defaults the management unit column to
     * its first option, then clears the org default on the first init of the page.
     */
    public void filterContainerInit(FilterContainerInitArgs args) {
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        for (FilterColumn commonFilterColumn : commonFilterColumns) {
            String fieldName = commonFilterColumn.getFieldName();
            if (HRStringUtils.equals(fieldName, "manageorg.name")) {
                // 如果是管理单元参数，获取管理单元的下拉选项
                List<ComboItem> comboItems = ((CommonBaseDataFilterColumn)commonFilterColumn).getComboItems();
                // An empty option list leaves the column without a default instead of failing on
                // get(0).
                if (!CollectionUtils.isEmpty(comboItems)) {
                    // 取第一个值作为默认值
                    commonFilterColumn.setDefaultValue(comboItems.get(0).getValue());
                }
            }
        }

        // 首次进入时清空组织的默认值
        String isFirst = this.getPageCache().get("first");
        // Once the flag reads "false", later inits return early and keep whatever org the user
        // picked. The flag is written only when an org.name column is found, so a panel without
        // that column repeats this check on every init.
        if (isFirst != null && HRStringUtils.equals(isFirst, "false")) {
            return;
        }

        List<FilterColumn> columnList = args.getCommonFilterColumns();
        for (FilterColumn filterColumn : columnList) {
            String fieldName = filterColumn.getFieldName();
            if (HRStringUtils.equals(fieldName, "org.name")) {
                filterColumn.setDefaultValue("");
                this.getPageCache().put("first", "false");
                return;
            }
        }
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        //设置排序规则
        setFilterEvent.setOrderBy("rulesortnum asc,employee.number asc,createtime desc");
        // 只显示最新版本
        setFilterEvent.addCustomQFilter(new QFilter("latestver", "=", "1"));
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs bArgs) {
        // The field name is read from the click event inside the args rather than from the args
        // themselves.
        String evtFieldName = bArgs.getHyperLinkClickEvent().getFieldName();
        if (HRStringUtils.equals("employee_name",evtFieldName)){
            //取消默认跳转其他动态表单页面
            bArgs.setCancel(Boolean.TRUE);
            IListView listView = (IListView) getView();
            // The focused row identifies the clicked file. Its primary key is the snapshot id used
            // for both checks and for the detail form.
            long fileId = (long) listView.getFocusRowPkId();
            // billFormId names the entity behind this list; the snapshot is read from it and
            // passed on to the detail form as "entity".
            String billFormId = ((ListShowParameter) getView().getFormShowParameter()).getBillFormId();
            //查询权限检查
            boolean fileViewPerm =
                    PermissionServiceHelper.hasSpecificPerm(RequestContext.get().getCurrUserId(),
                            "11", getView().getFormShowParameter().getCheckRightAppId(),
                            "soebs_cadrefilesnap", "47150e89000000ac");
            if (!fileViewPerm) {
                getView().showErrorNotification(
                        ResManager.loadKDString("无“历任干部档案”的“查询”权限，请联系管理员。", "CadreFileSnapListPlugin_1",
                                "sihc-soebs-formplugin", new Object[0]));
                return;
            }
            //管理单元检查
            Map<Long, Boolean> resultMap = validateManageOrg(Collections.singletonList(fileId));
            if (!resultMap.get(fileId)) {
                getView().showErrorNotification(
                        ResManager.loadKDString("无“历任干部档案”的“查询”权限，请联系管理员。", "CadreFileSnapListPlugin_1",
                                "sihc-soebs-formplugin", new Object[0]));
                return;
            }
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(billFormId);
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("soebs_cadrefilesnapinfo");
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setCustomParam("fileId", fileId);
            showParameter.setCustomParam("entity", billFormId);
            DynamicObject cadreFileSnapDO = hrBaseServiceHelper.queryOriginalOne("employee,assignment,employee.name",
                    fileId);
            // A missing snapshot raises an exception here, before any employee or assignment id is
            // read from it.
            Objects.requireNonNull(cadreFileSnapDO);
            // 传递员工id和任职id
            showParameter.setCustomParam("employee", cadreFileSnapDO.getLong("employee"));
            showParameter.setCustomParam("assignment", cadreFileSnapDO.getLong("assignment"));
            String name = cadreFileSnapDO.getString("employee.name");
            String caption =
                    ResManager.loadKDString("历任干部档案-%s", "CadreFileSnapListPlugin_0",
                            "sihc-soebs-formplugin", name);
            showParameter.setCaption(caption);
            // Appending the file id to the list's page id gives each file a distinct page id, for
            // example list page P and file 42 give "P42".
            showParameter.setPageId(this.getView().getPageId() + fileId);
            getView().showForm(showParameter);
        }
    }

    /**
     * Calls the hrcs data permission service through invokeBizService to match the ids against the
     * current user's data rules for soebs_cadrefilesnap under the list's checked app. The ids are
     * passed as one "id in" filter with an empty parameter map, and the result is cast to a map
     * from id to match flag.
     */
    public Map<Long, Boolean> validateManageOrg(List<Object> idList) {
        String appId = getView().getFormShowParameter().getCheckRightAppId();
        return (Map<Long, Boolean>)HRMServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSDataPermissionService", "matchDataRule",
                new Object[] {RequestContext.get().getCurrUserId(), appId,
                        "soebs_cadrefilesnap", "47150e89000000ac",
                        new QFilter[] {new QFilter("id", "in", idList)},
                        Maps.newHashMapWithExpectedSize(1)});
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args){
        // Only keys present in the current column list are fixed, so a layout without the headshot
        // or name column is left unchanged.
        List<String> fixedColumnList=new ArrayList<>();
        fixedColumnList.add("employee.headsculpture");
        fixedColumnList.add("employee.name");
        List<IListColumn> listColumns = args.getListColumns();
        List<String> collect =
                listColumns.stream().map(IListColumnConfig::getListFieldKey).collect(
                        Collectors.toList());
        fixedColumnList.stream()
                .filter(c -> collect.contains(c))
                .forEach(column -> args.getListColumn(column).setFixed(true));
    }
}
