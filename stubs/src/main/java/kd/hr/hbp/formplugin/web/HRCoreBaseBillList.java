// Stand-in for the platform: the HR base of bill list plug-ins.
package kd.hr.hbp.formplugin.web;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.list.IListView;

public class HRCoreBaseBillList extends HRDynamicListBasePlugin {
    public ListSelectedRowCollection getSelectedRows() {
        return ((IListView) getView()).getSelectedRows();
    }
}
