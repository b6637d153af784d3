package kd.sihc.soebs.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * Date helpers.
 */
public final class DateUtils {
    private DateUtils() {
    }

    /**
     * The current time as the user's clock shows it: in the time zone of the user (bos_user timezone),
     * else the system's.
     */
    public static Date getUserTimeZoneNow(long userId) {
        DynamicObject user = HRBaseServiceHelper.create("bos_user").loadSingle(userId);
        if (user == null || HRStringUtils.isEmpty(user.getString("timezone"))) {
            return new Date();
        }
        LocalDateTime userNow = LocalDateTime.now(ZoneId.of(user.getString("timezone")));
        return Date.from(userNow.atZone(ZoneId.systemDefault()).toInstant());
    }

    /**
     * A date text in a pattern ("yyyy.MM", "yyyyMM") as a date; a text that does not fit gives an
     * IllegalArgumentException.
     */
    public static Date parseDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date of " + pattern + ": " + text, e);
        }
    }

    /**
     * A date as a text in a pattern, in the local time zone.
     */
    public static String getLocalDateStr(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
