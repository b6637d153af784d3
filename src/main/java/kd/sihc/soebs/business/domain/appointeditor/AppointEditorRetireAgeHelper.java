/*
 * Finds the month a person reaches an age limit by adding the limit's years to the birth month. It
 * returns that month together with a localized label for the limit, in a map that always holds
 * both keys.
 */
package kd.sihc.soebs.business.domain.appointeditor;

import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.common.enums.AgeTimeLimitTypeConstants;

/**
 * Works out when a cadre reaches the age limit.
 */
public final class AppointEditorRetireAgeHelper {
    private AppointEditorRetireAgeHelper() {
    }

    /**
     * From the birth month (yyyyMM) and the age-limit type: "agetime", the month the limit is reached
     * (yyyyMM), and "agetimedesc", the limit's description; both empty without a birth month or type.
     */
    public static Map<String, String> getRetireAge(String birthMonth, AgeTimeLimitTypeConstants type) {
        // Both keys are filled up front, so callers can read them without null checks; empty
        // strings mean no limit could be computed.
        Map<String, String> retireAge = new HashMap<>(2);
        retireAge.put("agetime", "");
        retireAge.put("agetimedesc", "");
        if (HRStringUtils.isEmpty(birthMonth) || type == null) {
            return retireAge;
        }
        Calendar calendar = Calendar.getInstance();
        try {
            // A birth month not in yyyyMM fails to parse and is rethrown as an unchecked
            // IllegalArgumentException, so callers need not handle ParseException.
            calendar.setTime(HRDateTimeUtils.parseDate(birthMonth, "yyyyMM"));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
        // Only whole years are added, so the month stays the birth month: birth month 196503 with
        // an age of 60 gives 202503.
        calendar.add(Calendar.YEAR, type.getAge());
        retireAge.put("agetime", HRDateTimeUtils.format(calendar.getTime(), "yyyyMM"));
        retireAge.put("agetimedesc", ResManager.loadKDString("%s周岁", "AppointEditorRetireAgeHelper_0",
                "sihc-soebs-business", type.getAge()));
        return retireAge;
    }
}
