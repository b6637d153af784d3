// Stand-in for the platform: date parsing.
package kd.sdk.hr.hspm.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HspmDateUtils {
    public static Date parseDate(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(text);
    }
}
