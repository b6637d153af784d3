// Stand-in for the platform: the fields of an entity: those its metadata lists ("items") and those its
// stored objects hold.
package kd.hr.hbp.business.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import host.FormMeta;
import host.Run;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.FieldProp;

public class HREntityHelper {
    public static Map<String, IDataEntityProperty> getAllFields(String entity) {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        if (entity == null) {
            return fields;
        }
        JSONObject items = new FormMeta(entity).json().getJSONObject("items");
        if (items != null) {
            items.keySet().forEach(key -> fields.put(key, new FieldProp(key)));
        }
        Run.store.type(entity).getProperties().forEach(p -> fields.putIfAbsent(p.getName(), p));
        return fields;
    }
}
