package kd.sihc.soebs.formplugin.web.cadre;

import java.util.Arrays;
import java.util.stream.Collectors;

import kd.bos.filter.FilterColumn;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The managing-org column of a list's filter bar offers only the enabled managing orgs
 * (soebs_manageorg).
 */
public interface ManageOrgCommonFilter {
    default void filterManager(SetFilterEvent args) {
        Object source = args.getSource();
        if (!(source instanceof FilterColumn) || !((FilterColumn) source).getFieldName().startsWith("manageorg.")) {
            return;
        }
        args.getQFilters().add(new QFilter("id", "in", Arrays.stream(HRBaseServiceHelper.create("soebs_manageorg")
            .query("manageorg", new QFilter[]{new QFilter("enable", "=", "1")}))
            .map(row -> row.getLong("manageorg.id")).collect(Collectors.toList())));
    }
}
