// Stand-in for the platform: the print templates of an entity are the bos_manageprinttpl rows whose
// entity it is ({"id", "metaid", "isdefault", "entity"}) and that a "perm" row grants the current
// user (entity bos_manageprinttpl, item: the template id; none granted: none).
package kd.bos.template.orgctrl.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.Perm;
import host.Run;
import kd.bos.dataentity.entity.DynamicObject;

public class PrintTemplateServiceFactory {
    public static IPrintTemplateService getService() {
        return entityNumber -> {
            List<Map<String, Object>> templates = new ArrayList<>();
            for (DynamicObject row : Run.store.rows("bos_manageprinttpl")) {
                if (entityNumber.equals(row.getString("entity"))
                    && !Perm.grants(Run.userId, "bos_manageprinttpl", row.getString("id")).isEmpty()) {
                    Map<String, Object> template = new HashMap<>();
                    template.put("id", row.getLong("id"));
                    template.put("metaId", row.getString("metaid"));
                    template.put("isDefault", row.getBoolean("isdefault"));
                    templates.add(template);
                }
            }
            return templates;
        };
    }
}
