// Stand-in for the platform: a query entity's type, with the fields it selects and the entities it joins.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.mulentities.QuerySelectField;

public class QueryEntityType extends MainEntityType {
    private final List<QuerySelectField> selectFields = new ArrayList<>();
    private final List<JoinEntity> joinEntitys = new ArrayList<>();

    public QueryEntityType(String name) {
        super(name);
    }

    public List<QuerySelectField> getSelectFields() {
        return selectFields;
    }

    public List<JoinEntity> getJoinEntitys() {
        return joinEntitys;
    }
}
