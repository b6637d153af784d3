/*
 * Date helpers: the current time as seen in a user's time zone, and parsing and formatting with a
 * pattern through a fresh SimpleDateFormat on each call.
 */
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
        // Loads the whole bos_user row only to read its timezone field.
        DynamicObject user = HRBaseServiceHelper.create("bos_user").loadSingle(userId);
        if (user == null || HRStringUtils.isEmpty(user.getString("timezone"))) {
            return new Date();
        }
        // ZoneId.of throws on a zone id it does not know, so a bad stored value fails here rather
        // than falling back.
        LocalDateTime userNow = LocalDateTime.now(ZoneId.of(user.getString("timezone")));
        // The user's wall-clock time is read again in the system zone, so the Date shows the
        // user's clock on this server; for example with the system at UTC+8 and the user at UTC,
        // 10:00 UTC becomes a Date that prints 10:00 here, which is 02:00 UTC.
        return Date.from(userNow.atZone(ZoneId.systemDefault()).toInstant());
    }

    /**
     * The date a text gives in the pattern ("2019.03" in "yyyy.MM"); null for an empty text or one that
     * does not fit the pattern.
     */
    public static Date parseDate(String text, String pattern) {
        if (HRStringUtils.isEmpty(text)) {
            return null;
        }
        try {
            // A new SimpleDateFormat per call, because that class is not thread-safe; it is
            // lenient by default, so "2019.13" in "yyyy.MM" rolls over to January 2020 rather than
            // giving null.
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * A date as a text in a pattern, in the local time zone.
     */
    public static String getLocalDateStr(Date date, String pattern) {
        // Also a fresh formatter, in the JVM's default time zone.
        return new SimpleDateFormat(pattern).format(date);
    }
}
