// Stand-in for the platform: a query entity: the fields it selects over its main and joined entities.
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
