// Stand-in for the platform: entity types by number. A query entity's fields and joined entities come
// from forms/NUMBER.json ({"selectfields": [["alias", "caption"], ...], "joinentities": ["alias"]}).
package kd.bos.entity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.FormMeta;
import host.Run;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.mulentities.QuerySelectField;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String number) {
        JSONObject json = new FormMeta(number).json();
        if (!json.containsKey("selectfields")) {
            return Run.store.type(number);
        }
        QueryEntityType type = new QueryEntityType(number);
        for (Object field : json.getJSONArray("selectfields")) {
            JSONArray pair = (JSONArray) field;
            type.getSelectFields().add(new QuerySelectField(pair.getString(0), new LocaleString(pair.getString(1))));
        }
        if (json.containsKey("joinentities")) {
            json.getJSONArray("joinentities").forEach(alias -> type.getJoinEntitys().add(new JoinEntity(alias.toString())));
        }
        return type;
    }
}
