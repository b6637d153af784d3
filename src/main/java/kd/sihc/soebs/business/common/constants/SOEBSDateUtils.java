/*
 * Formats dates as text, giving an empty string rather than null for a missing date, so callers
 * can concatenate the result directly.
 */
package kd.sihc.soebs.business.common.constants;

import java.util.Date;

import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * Date texts of the cadre system.
 */
public final class SOEBSDateUtils {
    private SOEBSDateUtils() {
    }

    /**
     * A date in a pattern ("yyyy.MM"), "" for none.
     */
    public static String getFormatTimeByDate(Date date, String pattern) {
        return date == null ? "" : HRDateTimeUtils.format(date, pattern);
    }
}
