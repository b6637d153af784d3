// Stand-in for the platform: mutex locks on a data object's operation, held for the run; each is logged.
package kd.bos.form.operate;

import host.Run;
import kd.bos.mutex.impl.MutexLockInfo;

public class MutexHelper {
    /** Takes the lock unless it is held; a held lock fills the message and answers false. */
    public static boolean require(MutexLockInfo info, StringBuilder message) {
        String key = "mutex " + info.getEntityKey() + " " + info.getOperationKey() + " " + info.getDataObjId();
        boolean free = Run.appCache.putIfAbsent(key, Boolean.TRUE) == null;
        if (!free) {
            message.append("locked");
        }
        Run.log(key + (free ? " locked" : " already locked"));
        return free;
    }

    public static boolean release(String entityKey, String operationKey, String dataObjId) {
        String key = "mutex " + entityKey + " " + operationKey + " " + dataObjId;
        boolean held = Run.appCache.remove(key) != null;
        Run.log(key + (held ? " released" : " not held"));
        return held;
    }

    /** Releases the locks a form's page holds; this host's forms take none, so it is logged. */
    public static void release(kd.bos.form.IFormView view) {
        ((kd.bos.mvc.form.FormView) view).log("mutex released");
    }
}
