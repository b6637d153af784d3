/*
 * Answers whether someone already exists in hrpi_person using existence checks only, so no record
 * is loaded. A match on the ID card is tried first, then a match on name and phone together.
 */
package kd.sihc.soebs.business.application.external;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * The persons of the HR person system (hrpi_person).
 */
public final class SihcIHRPIPersonService {
    private static final HRBaseServiceHelper PERSON_HELPER = HRBaseServiceHelper.create("hrpi_person");

    private SihcIHRPIPersonService() {
    }

    /**
     * Whether this is an internal person: one with this ID card number (idcard), or with this name
     * and phone.
     */
    public static boolean checkPersonInfo(String idNumber, String name, String phone) {
        if (PERSON_HELPER.isExists(new QFilter[]{new QFilter("idcard", "=", idNumber)})) {
            return true;
        }
        // A null or empty phone returns false without a second query, so a name alone never counts
        // as a match.
        return HRStringUtils.isNotEmpty(phone) && PERSON_HELPER.isExists(new QFilter[]{new QFilter("name", "=", name),
            new QFilter("phone", "=", phone)});
    }
}
