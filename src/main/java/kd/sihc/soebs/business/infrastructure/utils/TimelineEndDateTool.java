/*
 * Gives the one date that marks a time-line record as not ended, taken from the system max date.
 */
package kd.sihc.soebs.business.infrastructure.utils;

import java.util.Date;

import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * The end of the time line: a record whose end date is this date has not ended.
 */
public final class TimelineEndDateTool {
    private TimelineEndDateTool() {
    }

    /**
     * The system's max date, the end date of a record still in force.
     */
    public static Date getMaxDate() {
        return HRDateTimeUtils.getSysMaxDate();
    }
}
