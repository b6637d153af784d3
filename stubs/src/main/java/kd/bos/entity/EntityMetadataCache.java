// Stand-in for the platform: entity metadata. A query entity's fields and joins come from its
// metadata file (forms/NUMBER.json: "selectFields" [{"alias", "displayName"}], "joinEntitys" [...]);
// any other entity is the store's type.
package kd.bos.entity;

import com.alibaba.fastjson.JSONObject;

import host.FormMeta;
import host.Run;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.mulentities.QuerySelectField;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String number) {
        FormMeta meta = new FormMeta(number);
        if (meta.array("selectFields").isEmpty()) {
            return Run.store.type(number);
        }
        QueryEntityType type = new QueryEntityType(number);
        for (Object o : meta.array("selectFields")) {
            JSONObject field = (JSONObject) o;
            type.getSelectFields().add(new QuerySelectField(field.getString("alias"), field.getString("alias"),
                    field.getString("displayName")));
        }
        for (Object o : meta.array("joinEntitys")) {
            JSONObject join = (JSONObject) o;
            type.getJoinEntitys().add(new JoinEntity(join.getString("alias"), join.getString("displayName")));
        }
        return type;
    }
}
