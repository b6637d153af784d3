// Stand-in for the platform: a list with an admin-org tree; a node click filters it, "orgtreefilter" opens a dialog.
package kd.hr.hbp.formplugin.web.org.template;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import host.Run;
import host.Values;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.org.model.OrgTreeModel;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class AdminOrgTreeListTemplate extends HRDataBaseList {
    protected OrgTreeModel orgTreeModel;
    private Object focusNodeId;

    public AdminOrgTreeListTemplate(OrgTreeModel orgTreeModel) {
        this.orgTreeModel = orgTreeModel;
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners("orgtreefilter");
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        initializeTree(e);
    }

    /** Builds the tree as the model says. */
    public void initializeTree(EventObject e) {
        ((FormView) getView()).log("orgTree " + orgTreeModel.getOrgEntity() + " includeChild=" + orgTreeModel.isIncludeChild()
                + " hisTree=" + orgTreeModel.isHisTree());
    }

    /** The date of a history tree: the custom param "date", else null. */
    public Date getDateParam() {
        return Values.toDate(getView().getFormShowParameter().getCustomParam("date"));
    }

    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
        super.buildTreeListFilter(e);
        focusNodeId = e.getNodeId();
        QFilter filter = buildNodeClickFilter(e);
        if (filter != null) {
            e.addQFilter(filter);
        }
    }

    /** The filter of the clicked node: the list's org among the node's orgs. */
    protected QFilter buildNodeClickFilter(BuildTreeListFilterEvent e) {
        List<Long> orgs = getAllOrgBoIdListFast();
        return orgs == null ? null : new QFilter("adminorg", "in", orgs);
    }

    /** The org of the clicked node and, when child orgs are included, every org below it; null when the node is no org. */
    public List<Long> getAllOrgBoIdListFast() {
        long node = DynamicObject.toLong(focusNodeId);
        if (Run.store.find(orgTreeModel.getOrgEntity(), node) == null) {
            return null;
        }
        List<Long> orgs = new ArrayList<>();
        orgs.add(node);
        for (int i = 0; i < orgs.size() && orgTreeModel.isIncludeChild(); i++) {
            for (DynamicObject link : Run.store.select(orgTreeModel.getStructEntity(),
                    new QFilter[]{new QFilter("parentorg", "=", orgs.get(i))}, null)) {
                if (!orgs.contains(link.getLong("adminorg.id"))) {
                    orgs.add(link.getLong("adminorg.id"));
                }
            }
        }
        return orgs;
    }

    /** The tree's filter dialog. */
    public FormShowParameter showAdminOrgTreeFilterDialog() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hbp_adminorgtreefilter");
        return parameter;
    }

    @Override
    public void click(EventObject e) {
        super.click(e);
        if ("orgtreefilter".equals(((Control) e.getSource()).getKey())) {
            getView().showForm(showAdminOrgTreeFilterDialog());
        }
    }
}
