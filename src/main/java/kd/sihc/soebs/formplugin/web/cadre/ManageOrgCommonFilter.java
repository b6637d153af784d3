/*
 * A mix-in for list plug-ins. A plug-in calls filterManager from its filter-column set-filter
 * event to narrow the manage-org choices. The new filter is appended to the filters already on the
 * event, so those filters still apply.
 */
package kd.sihc.soebs.formplugin.web.cadre;

import kd.bos.filter.FilterColumn;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.sihc.soebs.business.domain.manageorg.ManageOrgService;

/**
 * 列表过滤栏的干部管理权组织：只提供干部管理权组织引用的组织
 */
public interface ManageOrgCommonFilter {

    /**
     * 过滤栏字段为 manageorg（名称或 id）时，可选组织限于 ManageOrgService.getManageOrgByRef()
     */
    default void filterManager(SetFilterEvent args) {
        Object source = args.getSource();
        // When the event source is not a filter column there is no field name, so no filter is
        // added.
        String fieldName = source instanceof FilterColumn ? ((FilterColumn) source).getFieldName() : null;
        if ("manageorg.name".equals(fieldName) || "manageorg.id".equals(fieldName)) {
            args.getQFilters().add(new QFilter("id", "in", ManageOrgService.getInstance().getManageOrgByRef()));
        }
    }
}
