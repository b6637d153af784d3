/*
 * Answers cadre questions for message consumers from two entities: cadre files in soebs_cadrefile
 * and cadre records in hrpi_empcadre. A file can be fetched by person and then tested for effect
 * with isHaveCadreFileInEffect, while isCadreOrNot asks only whether an open record exists.
 */
package kd.sihc.soebs.business.message.apiconsumer.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.infrastructure.utils.TimelineEndDateTool;

/**
 * Reads cadre files for the consumers of cadre information.
 */
public final class CadreInfoConsumerHelper {
    private static final HRBaseServiceHelper CADRE_FILE_HELPER = new HRBaseServiceHelper("soebs_cadrefile");

    private static final HRBaseServiceHelper EMP_CADRE_HELPER = new HRBaseServiceHelper("hrpi_empcadre");

    private CadreInfoConsumerHelper() {
    }

    /**
     * The cadre files in effect (current version, business status 1) of these employees.
     */
    public static DynamicObject[] getCadreByEmployeeIdsEffect(List<Long> employeeIds) {
        return CADRE_FILE_HELPER.query("id,employee", new QFilter[]{new QFilter("employee", "in", employeeIds),
            new QFilter("iscurrentversion", "=", "1"), new QFilter("businessstatus", "=", "1")});
    }

    /**
     * The current cadre file (current version) of a person (employee.globalperson), or null.
     */
    public static DynamicObject getCadreByPersonGlobalPersonId(Long globalPersonId) {
        // Only the current version is filtered, not business status, so the file returned may be
        // out of effect; businessstatus is selected for the check below.
        return CADRE_FILE_HELPER.queryOne("id,businessstatus", new QFilter[]{
            new QFilter("employee.globalperson.id", "=", globalPersonId), new QFilter("iscurrentversion", "=", "1")});
    }

    /**
     * Whether a cadre file is in effect (business status 1).
     */
    public static boolean isHaveCadreFileInEffect(DynamicObject cadreFile) {
        // A null file, as when no current file exists, counts as not in effect.
        return cadreFile != null && "1".equals(cadreFile.getString("businessstatus"));
    }

    /**
     * Whether the person is a cadre now: one of the person's cadre records (hrpi_empcadre) has not
     * ended, its end date being the end of the time line.
     */
    public static boolean isCadreOrNot(long globalPersonId) {
        // Open records carry the time line's max date as their end date, so >= that date matches
        // only records that have not ended.
        return EMP_CADRE_HELPER.isExists(new QFilter[]{new QFilter("employee.globalperson.id", "=", globalPersonId),
            new QFilter("enddate", ">=", TimelineEndDateTool.getMaxDate())});
    }
}
