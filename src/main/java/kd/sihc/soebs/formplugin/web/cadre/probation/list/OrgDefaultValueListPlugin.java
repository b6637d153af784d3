/*
 * When the list's filter container is built, any common filter column on org.id or org.name gets
 * an empty default value, so the list opens without a preset organization. All other filter
 * columns keep their defaults.
 */
package kd.sihc.soebs.formplugin.web.cadre.probation.list;

import java.util.List;

import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.hr.hbp.formplugin.web.HRDynamicListBasePlugin;

/**
 * Clears the default value of the organization filter on the list.
 */
public final class OrgDefaultValueListPlugin extends HRDynamicListBasePlugin {

    @Override
    public void filterContainerInit(final FilterContainerInitArgs args) {
        // The parent runs first, so the common filter columns are already built before their
        // defaults are cleared.
        super.filterContainerInit(args);
        final List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        for (final FilterColumn commonFilterColumn : commonFilterColumns) {
            final String fieldName = commonFilterColumn.getFieldName();
            if ("org.id".equals(fieldName) || "org.name".equals(fieldName)) {
                commonFilterColumn.setDefaultValue("");
            }
        }
    }

}
