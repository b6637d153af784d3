// Stand-in for the platform: saves data objects into the in-memory store.
package kd.bos.servicehelper.operation;

import host.Run;
import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] objects) {
        for (DynamicObject obj : objects) {
            Run.store.save(obj);
        }
        return objects;
    }

    public static void update(DynamicObject[] objects) {
        save(objects);
    }

    public static void update(DynamicObject object) {
        save(new DynamicObject[]{object});
    }
}
