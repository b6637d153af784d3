// Stand-in for the platform: what a query entity's field tree is built from.
package kd.bos.designer.query;

import java.util.List;

import kd.bos.entity.MainEntityType;

public class QueryEntityTreeBuildParameter {
    private final MainEntityType mainType;
    private final List<QueryEntityTreeNode> queryEntityList;
    private boolean includePKField;

    public QueryEntityTreeBuildParameter(MainEntityType mainType, List<QueryEntityTreeNode> queryEntityList) {
        this.mainType = mainType;
        this.queryEntityList = queryEntityList;
    }

    public List<QueryEntityTreeNode> getQueryEntityList() {
        return queryEntityList;
    }

    public void setIncludePKField(boolean includePKField) {
        this.includePKField = includePKField;
    }
}
