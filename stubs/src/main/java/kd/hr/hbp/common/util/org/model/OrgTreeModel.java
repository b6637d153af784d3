// Stand-in for the platform: what an admin-org tree shows (entities, child orgs included, history).
package kd.hr.hbp.common.util.org.model;

public class OrgTreeModel {
    private final String structEntity;
    private final String orgEntity;
    private boolean includeChild;
    private boolean hisTree;

    public OrgTreeModel(String structEntity, String orgEntity, Boolean includeChild, Boolean mainPage, Boolean hisTree) {
        this.structEntity = structEntity;
        this.orgEntity = orgEntity;
        this.includeChild = Boolean.TRUE.equals(includeChild);
        this.hisTree = Boolean.TRUE.equals(hisTree);
    }

    public String getStructEntity() {
        return structEntity;
    }

    public String getOrgEntity() {
        return orgEntity;
    }

    public boolean isIncludeChild() {
        return includeChild;
    }

    public void setIncludeChild(boolean includeChild) {
        this.includeChild = includeChild;
    }

    public boolean isHisTree() {
        return hisTree;
    }

    public void setHisTree(boolean hisTree) {
        this.hisTree = hisTree;
    }
}
