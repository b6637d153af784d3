// Stand-in for the platform: the time line of HR data; the latest end date a record may have.
package kd.hr.hbp.business.service.timeline.util;

import java.util.Date;

import kd.hr.hbp.common.util.HRDateTimeUtils;

public class TimeLineServiceUtil {
    public static Date getMaxEffEndDate() {
        return HRDateTimeUtils.getSysMaxDate();
    }
}
