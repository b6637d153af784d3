// Stand-in for the platform: the HR person F7 list with an admin-org tree.
package kd.hr.hbp.formplugin.web.query;

import kd.hr.hbp.common.util.org.model.OrgTreeModel;
import kd.hr.hbp.formplugin.web.org.template.AdminOrgTreeListTemplate;

public class HRPersonF7AdminOrgTreeListNewPlugin extends AdminOrgTreeListTemplate {
    public HRPersonF7AdminOrgTreeListNewPlugin(OrgTreeModel orgTreeModel) {
        super(orgTreeModel);
    }
}
