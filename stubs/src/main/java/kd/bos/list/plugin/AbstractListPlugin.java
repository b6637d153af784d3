// Stand-in for the platform: the base of list plug-ins.
package kd.bos.list.plugin;

import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import java.util.ArrayList;
import java.util.List;

import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.IListView;

public class AbstractListPlugin extends AbstractFormPlugin {
    public void setFilter(SetFilterEvent e) {
    }

    public void filterColumnSetFilter(SetFilterEvent e) {
    }

    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs e) {
    }

    public void beforePackageData(BeforePackageDataEvent e) {
    }

    public void packageData(PackageDataEvent e) {
    }

    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent e) {
    }

    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
    }

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
    }

    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
    }

    public Object getFocusRowPkId() {
        return ((IListView) getView()).getFocusRowPkId();
    }

    /** The main orgs picked in the list's main-org filter: the host's lists have none. */
    public List<Long> getSelectedMainOrgIds() {
        return new ArrayList<>();
    }

    /** Reloads the list's rows. */
    public void reload() {
        ((IListView) getView()).refresh();
    }

    public void filterContainerInit(kd.bos.form.events.FilterContainerInitArgs args) {
    }

    public void listRowClick(kd.bos.list.events.ListRowClickEvent evt) {
    }

    public kd.bos.entity.datamodel.ListSelectedRowCollection getSelectedRows() {
        return ((IListView) getView()).getSelectedRows();
    }
}
