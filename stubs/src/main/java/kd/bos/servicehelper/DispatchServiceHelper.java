// Stand-in for the platform: invokes a service of the base platform. The identity service checks a
// mainland resident ID number (18 characters, the last a check digit); any other call is logged and
// answers null.
package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.Map;

import host.Run;

public class DispatchServiceHelper {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_DIGITS = "10X98765432";

    public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... params) {
        String call = serviceName + "." + methodName;
        if ("IIdentityService.validIdentityCardNo".equals(call)) {
            Map<String, Object> result = new HashMap<>();
            result.put("isSuccess", validCardNo(String.valueOf(params[2])));
            return result;
        }
        Run.log("service " + appId + " " + call + ": no answer");
        return null;
    }

    private static boolean validCardNo(String number) {
        if (!number.matches("\\d{17}[\\dX]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (number.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_DIGITS.charAt(sum % 11) == number.charAt(17);
    }
}
