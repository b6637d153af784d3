/*
 * Supports the reserve-cadre research form: admin org lookups and the unit entry replanentry that
 * hangs off the org the units lie below (beloworg). Changing beloworg while units exist asks for
 * confirmation and keeps the old org id in the page cache. callBackClearAdminOrg then either
 * clears the units and seeds the first unit from the new org, or restores the old org. Before
 * restoring, it sets a page-cache flag so that changedBelowOrg swallows the change its own restore
 * causes instead of asking again.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Reserve-cadre research: the organisations it is managed by.
 */
public class BakResearchDomainService {
    private static final HRBaseServiceHelper ADMIN_ORG_HELPER = new HRBaseServiceHelper("haos_adminorghr");

    /** The admin orgs with these ids, in the order of the ids. */
    public List<DynamicObject> queryAdminOrgByIds(List<Long> orgIds) {
        // The query order is not relied on; the result is re-sorted to follow the caller's id
        // list.
        DynamicObject[] orgs = ADMIN_ORG_HELPER.query("id,number,name", new QFilter[]{new QFilter("id", "in", orgIds)});
        // Each org is ranked by the position of its id in orgIds, so for ids [30, 10, 20] the
        // result comes back as 30, 10, 20.
        Arrays.sort(orgs, (a, b) -> Integer.compare(orgIds.indexOf(a.getLong("id")), orgIds.indexOf(b.getLong("id"))));
        return Arrays.asList(orgs);
    }

    private static final String UNIT_ENTRY = "replanentry";
    private static final String BELOW_ORG = "beloworg";
    /**
     * Holds the old org's primary key between the confirm prompt and its answer.
     */
    private static final String CACHE_OLD_BELOW_ORG = "cache_oldbeloworg";
    /**
     * Set only while the old org is being put back, so the change event that the restore raises is
     * ignored once.
     */
    private static final String CACHE_RESTORING = "cache_restorebeloworg";

    /** Orders the research units by the number of their org. */
    public void sortReplanEntry(IFormView view) {
        DynamicObjectCollection units = view.getModel().getEntryEntity(UNIT_ENTRY);
        List<DynamicObject> sorted = new ArrayList<>(units);
        // Units without an org number go last. Numbers are compared as text, so "10" sorts before
        // "9".
        sorted.sort(Comparator.comparing(unit -> unit.getString("adminorg.number"), Comparator.nullsLast(Comparator.naturalOrder())));
        // The rows are cleared and re-added in the new order, and the view is refreshed because
        // the model alone does not redraw the grid.
        units.clear();
        units.addAll(sorted);
        view.updateView(UNIT_ENTRY);
    }

    /** A new plan's units lie below its manage org, unless an org is given already. */
    public void initBelowOrg(IFormView view) {
        Object manageOrg = view.getModel().getValue("manageorg");
        // An org the plan already holds is never overwritten.
        if (view.getModel().getValue(BELOW_ORG) == null && manageOrg != null) {
            view.getModel().setValue(BELOW_ORG, manageOrg);
        }
    }

    /** When the org the units lie below changes while there are units, asks whether to clear them. */
    public void changedBelowOrg(IFormView view, PropertyChangedArgs args) {
        // The flag is removed as it is read, so only the one change raised by the restore is
        // skipped.
        if (view.getPageCache().get(CACHE_RESTORING) != null) {
            view.getPageCache().remove(CACHE_RESTORING);
            return;
        }
        // The old value is taken from the first change of the event.
        DynamicObject oldOrg = (DynamicObject) args.getChangeSet()[0].getOldValue();
        // Without units there is nothing to lose, so the new org is kept without asking.
        if (view.getModel().getEntryEntity(UNIT_ENTRY).isEmpty()) {
            return;
        }
        // When there was no old org, nothing is cached, and answering no later clears the field
        // back to null.
        if (oldOrg != null) {
            view.getPageCache().put(CACHE_OLD_BELOW_ORG, String.valueOf(oldOrg.getPkValue()));
        }
        // The callback id CHANGE_BELOW_ORG_CALL_BACK identifies this confirm when the answer comes
        // back.
        view.showConfirm(ResManager.loadKDString("修改后将清空已添加的调研单位，是否继续？", "BakResearchDomainService_0",
            "sihc-soebs-business", new Object[0]), MessageBoxOptions.YesNo,
            new ConfirmCallBackListener("CHANGE_BELOW_ORG_CALL_BACK"));
    }

    /** The answer to clearing the units: yes clears them and starts again from the new org, no puts the old org back. */
    public void callBackClearAdminOrg(IFormView view, MessageBoxClosedEvent event) {
        String oldOrgId = view.getPageCache().get(CACHE_OLD_BELOW_ORG);
        // The cached old org is removed whatever the answer, so a later change starts from a clean
        // cache.
        view.getPageCache().remove(CACHE_OLD_BELOW_ORG);
        if ("Yes".equals(event.getResultValue())) {
            view.getModel().deleteEntryData(UNIT_ENTRY);
            // The units are cleared first, so initAdminOrg finds an empty entry and seeds it with
            // the new org.
            initAdminOrg(view);
            return;
        }
        // The flag must be set before setValue, because setValue raises the change event that
        // changedBelowOrg would otherwise turn into another prompt.
        view.getPageCache().put(CACHE_RESTORING, "true");
        view.getModel().setValue(BELOW_ORG, oldOrgId == null ? null
            : new HRBaseServiceHelper("haos_adminorghr").loadSingle(Long.valueOf(oldOrgId)));
    }

    /** A plan without units starts with the org its units lie below as its first unit. */
    public void initAdminOrg(IFormView view) {
        DynamicObject belowOrg = (DynamicObject) view.getModel().getValue(BELOW_ORG);
        // Nothing is added when no org is set or when units already exist, so a second call adds
        // no duplicate row.
        if (belowOrg == null || !view.getModel().getEntryEntity(UNIT_ENTRY).isEmpty()) {
            return;
        }
        int row = view.getModel().createNewEntryRow(UNIT_ENTRY);
        view.getModel().setValue("adminorg", belowOrg, row);
    }
}
