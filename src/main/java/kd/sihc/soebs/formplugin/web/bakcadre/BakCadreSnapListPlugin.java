/*
 * Drives the list of past reserve-cadre snapshot rows: it shapes the filter panel, restricts
 * organisation pickers, orders rows newest first and opens a detail tab for a clicked employee
 * name. While the filter panel is set up, the combo values of the management-organisation column
 * are resolved through BakResearchDomainService to pick a default. Column filter events go to
 * filterManager from ManageOrgFilter. Before the list data is built,
 * CleanHrDataPermStructProjectId is applied to the view. A click on an employee name reads the
 * snapshot row through the list's own bill entity and passes its employee, assignment and row id
 * to the soebs_bakcadresnapinfo form.
 */
package kd.sihc.soebs.formplugin.web.bakcadre;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicListBasePlugin;
import kd.sihc.soebs.business.domain.bakcadre.BakResearchDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.formplugin.web.cadre.CleanHrDataPermStructProjectId;

import org.apache.commons.collections4.CollectionUtils;

/**
 * @Description 历任后备干部快照信息列表插件
 */
public final class BakCadreSnapListPlugin extends HRDynamicListBasePlugin implements ManageOrgFilter {

    private static final Log logger = LogFactory.getLog(BakCadreSnapListPlugin.class);

    /**
     * Looked up from ServiceFactory once per plugin instance; only filterContainerInit uses it, to
     * resolve organisation ids.
     */
    private final BakResearchDomainService bakResearchDomainService;

    public BakCadreSnapListPlugin() {
        this.bakResearchDomainService = (BakResearchDomainService) ServiceFactory.getService(BakResearchDomainService.class);
    }

    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        // Every column filter event is passed straight to filterManager; no column is handled in
        // this class.
        filterManager(args);
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        // The id and name variants of the management-organisation field each get the same picker
        // parameters: the all-areas flag and a JSON-serialised list holding one structure project
        // id.
        if ("manageorg.id".equals(fieldName) || "manageorg.name".equals(fieldName)) {
            Map<String, Object> customParams = args.getCustomParams();
            customParams.put("struct_project_is_to_all_areas", "true");
            List<Long> ids = Collections.singletonList(1040L);
            customParams.put("struct_project_ids", SerializationUtils.toJsonString(ids));
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        for (FilterColumn commonFilterColumn : args.getCommonFilterColumns()) {
            String fieldName = commonFilterColumn.getFieldName();
            // Only the management-organisation number column gets a computed default, and a column
            // without combo items keeps whatever default it had.
            if (HRStringUtils.equals(fieldName, "manageorg.number")) {
                List<ComboItem> comboItems = ((CommonBaseDataFilterColumn)commonFilterColumn).getComboItems();
                if (CollectionUtils.isEmpty(comboItems)) {
                    continue;
                }
                List<Long> orgIds = new ArrayList<>();
                if (!CollectionUtils.isEmpty(comboItems)) {
                    for (ComboItem comboItem : comboItems) {
                        String value = comboItem.getValue();
                        // Each combo value must be a numeric string, or Long.valueOf throws
                        // NumberFormatException and filter setup stops.
                        Long aLong = Long.valueOf(value);
                        orgIds.add(aLong);
                    }
                    List<DynamicObject> dynamicObjects = bakResearchDomainService.queryAdminOrgByIds(orgIds);
                    // The default becomes the id of the first row the service returns. For
                    // example, combo values "10" and "20" with only org 20 found give the default
                    // "20", and no rows give an empty default.
                    if (!HRObjectUtils.isEmpty(dynamicObjects)) {
                        commonFilterColumn.setDefaultValue(dynamicObjects.get(0).getString("id"));
                    } else {
                        commonFilterColumn.setDefaultValue("");
                    }
                }
            } else if (HRStringUtils.equals(fieldName, "org.number")) {
                // The organisation number column always starts with no default.
                commonFilterColumn.setDefaultValue("");
            }
        }
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        CleanHrDataPermStructProjectId.cleanDataPermStructProjectId(this.getView());
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        // Cancelling stops the default hyperlink handling, so only the custom detail tab opens.
        if (HRStringUtils.equals("employee_name", fieldName)) {
            args.setCancel(true);
            IListView listView = (IListView) this.getView();
            long fileId = (long)listView.getFocusRowPkId();
            // The list's bill form id is used both to query the clicked row and as the entity
            // parameter of the detail form.
            String billFormId = ((ListShowParameter)this.getView().getFormShowParameter()).getBillFormId();
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(billFormId);
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("soebs_bakcadresnapinfo");
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setCustomParam("fileId", fileId);
            showParameter.setCustomParam("entity", billFormId);
            // Only the employee, assignment and employee-name fields of the focused row are
            // loaded, and requireNonNull turns a missing row into a NullPointerException before
            // any parameter is read.
            DynamicObject cadreFileSnapDO = hrBaseServiceHelper.queryOriginalOne("employee,assignment,employee.name", fileId);
            Objects.requireNonNull(cadreFileSnapDO);
            showParameter.setCustomParam("employee", cadreFileSnapDO.getLong("employee"));
            showParameter.setCustomParam("assignment", cadreFileSnapDO.getLong("assignment"));
            String name = cadreFileSnapDO.getString("employee.name");

            String caption = ResManager.loadKDString("历任后备干部-%s", "BakCadreSnapListPlugin_0", "sihc-soebs-formplugin", new Object[]{name});
            showParameter.setCaption(caption);
            // Appending the row id to the list's page id gives each row's tab its own page id; for
            // example, page "abc" and row 42 give "abc42".
            showParameter.setPageId(this.getView().getPageId() + fileId);
            this.getView().showForm(showParameter);
        }
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        // The sort is set after the parent has applied its filter settings, so creation time
        // descending is the order used.
        setFilterEvent.setOrderBy("createtime desc");
    }

}
