/*
 * Decides whether employees are cadres by querying soebs_cadrefile. For the present moment, the
 * test is a current-version file with business status "1". For a given date, it is any file
 * version with status "1" whose bsed-bsled range covers that date.
 */
package kd.sihc.soebs.business.domain.cadrefile.impl;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Whether employees are cadres: a cadre has a cadre file (soebs_cadrefile) in force.
 */
public class CadreFileDomainServiceImpl {
    private static final HRBaseServiceHelper CADRE_FILE_HELPER = new HRBaseServiceHelper("soebs_cadrefile");

    /** Per employee: true when the current version of a cadre file of the employee is in force. */
    public Map<Long, Boolean> isValidCadre(List<Long> employeeIds) {
        Map<Long, Boolean> result = new HashMap<>();
        // Every id starts as false, so the map has an entry for each requested id even when no
        // file exists. Duplicate ids collapse to one key.
        employeeIds.forEach(id -> result.put(id, false));
        DynamicObject[] files = CADRE_FILE_HELPER.query("employee", new QFilter[]{new QFilter("employee", "in", employeeIds),
            new QFilter("iscurrentversion", "=", "1"), new QFilter("businessstatus", "=", "1")});
        for (DynamicObject file : files) {
            // When an employee has several matching files, each of them sets the same key to true.
            result.put(file.getLong("employee.id"), true);
        }
        return result;
    }

    /**
     * Whether the employee was a cadre on a date (a snapshot's quit date): a version of a cadre file
     * in force then (bsed up to the date, bsled from it); with no date, whether the employee is one now.
     */
    public boolean isValidCadreForSnap(Long employeeId, Date date) {
        if (date == null) {
            // With no date, this falls back to the current-version check for this one id.
            return Boolean.TRUE.equals(isValidCadre(java.util.Collections.singletonList(employeeId)).get(employeeId));
        }
        // Both ends are inclusive: a date equal to bsed or to bsled counts. The current-version
        // flag is not tested here, so any version covering the date qualifies.
        return CADRE_FILE_HELPER.isExists(new QFilter[]{new QFilter("employee", "=", employeeId),
            new QFilter("businessstatus", "=", "1"), new QFilter("bsed", "<=", date), new QFilter("bsled", ">=", date)});
    }
}
