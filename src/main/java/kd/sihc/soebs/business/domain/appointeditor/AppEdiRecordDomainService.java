/*
 * Reads appointment/removal registrations through one shared helper on soecadm_appremreg. It
 * offers a filter for the ones still in effect among given ids, and a single load by id.
 */
package kd.sihc.soebs.business.domain.appointeditor;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The appointment/removal registrations (soecadm_appremreg) behind the approval forms in process:
 * validstatus "1" is in effect, "2" finished.
 */
public class AppEdiRecordDomainService {
    private static final HRBaseServiceHelper APP_REM_HELPER = HRBaseServiceHelper.create("soecadm_appremreg");

    /**
     * The registrations among these that are in effect (validstatus "1").
     */
    public DynamicObject[] getAppRemEffective(List<Long> appRemIds) {
        // Only id and validstatus are loaded; ids not found, or with any other status, are absent
        // from the result.
        return APP_REM_HELPER.query("id,validstatus", new QFilter[]{new QFilter("id", "in", appRemIds),
            new QFilter("validstatus", "=", "1")});
    }

    /**
     * A registration, null when there is none.
     */
    public DynamicObject getAppRemInfo(long appRemId) {
        return APP_REM_HELPER.loadSingle(appRemId);
    }
}
