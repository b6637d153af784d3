// Stand-in for the platform: writes the business operation log, as rows of "bos_log" in the store.
package kd.bos.servicehelper.log;

import host.Run;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.log.api.AppLogInfo;

public class LogServiceHelper {
    public static void addLog(AppLogInfo info) {
        DynamicObject row = new DynamicObject(Run.store.type("bos_log"));
        row.set("bizobjid", info.getBizObjID());
        row.set("opname", info.getOpName());
        row.set("opdescription", info.getOpDescription());
        row.set("userid", info.getUserID());
        row.set("orgid", info.getOrgID());
        row.set("optime", info.getOpTime());
        Run.store.save(row);
    }
}
