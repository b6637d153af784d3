/*
 * Validates a CN01 identity number in three steps, each stopping at the first failure: shape,
 * birth date and check character. Numbers of other countries are accepted without any check.
 */
package kd.sihc.soebs.business.cadre.file;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Checks identity document numbers.
 */
public class HspmIdentityServiceImpl {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    /**
     * Whether a number is a valid resident identity card number of the country (code "CN01"): 18
     * characters, 17 digits, a real birth date in characters 7-14 and the check character last.
     * Numbers of other countries are not checked here (true).
     */
    public Boolean validIdentityCardNo(Long countryId, String countryCode, String number) {
        if (!"CN01".equals(countryCode)) {
            return Boolean.TRUE;
        }
        // Null, or anything other than 17 digits followed by a digit or an X in either case, fails
        // before any parsing.
        if (number == null || !number.matches("\\d{17}[\\dXx]")) {
            return Boolean.FALSE;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Strict parsing rejects dates that do not exist, such as 20230230, which lenient parsing
        // would roll over into March.
        format.setLenient(false);
        try {
            format.parse(number.substring(6, 14));
        } catch (ParseException e) {
            return Boolean.FALSE;
        }
        // Weighted sum of the first 17 digits; its remainder mod 11 picks the expected last
        // character from CHECK_CODES. For example, a sum of 200 leaves 2, which picks X. The last
        // character is uppercased first, so x passes like X.
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (number.charAt(i) - '0') * WEIGHTS[i];
        }
        return Character.toUpperCase(number.charAt(17)) == CHECK_CODES.charAt(sum % 11);
    }
}
