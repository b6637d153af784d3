/*
 * Narrows the choices of the managing-org filter column to the orgs listed in soebs_manageorg;
 * other filter columns pass through untouched.
 */
package kd.sihc.soebs.formplugin.web.bakcadre;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.filter.FilterColumn;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The managing-org filter of the reserve-cadre lists: its choices are the orgs registered as
 * managing orgs (soebs_manageorg).
 */
public interface ManageOrgFilter {
    default void filterManager(SetFilterEvent args) {
        // Only a filter column whose field name starts with manageorg is narrowed, so related
        // fields such as manageorg.name also match.
        if (!(args.getSource() instanceof FilterColumn)
            || !((FilterColumn) args.getSource()).getFieldName().startsWith("manageorg")) {
            return;
        }
        // Reads every soebs_manageorg row with an empty filter list, so the choice list always
        // reflects the whole table; with no rows the list is empty and the in filter lets nothing
        // through.
        List<Long> manageOrgIds = Arrays.stream(new HRBaseServiceHelper("soebs_manageorg").query("manageorg", new QFilter[0]))
            .map(row -> row.getLong("manageorg.id")).collect(Collectors.toList());
        // Added to the event's own filters, so it narrows what is already there rather than
        // replacing it.
        args.getQFilters().add(new QFilter("id", "in", manageOrgIds));
    }
}
