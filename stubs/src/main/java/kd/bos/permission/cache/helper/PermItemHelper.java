// Stand-in for the platform: the permission items; an item's name is its "perm_item" row's, else its id.
package kd.bos.permission.cache.helper;

import host.Run;
import kd.bos.dataentity.entity.DynamicObject;

public class PermItemHelper {
    public static String getPermItemNameById(String permItemId) {
        DynamicObject item = Run.store.find("perm_item", permItemId);
        return item == null ? permItemId : item.getString("name");
    }
}
