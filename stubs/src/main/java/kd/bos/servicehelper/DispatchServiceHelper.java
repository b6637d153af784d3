// Stand-in for the platform: invokes a service of the base platform. The identity service checks an ID
// number with the project's own identity check (HspmIdentityServiceImpl); any other call is logged and
// answers null.
package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.Map;

import host.Run;
import kd.sihc.soebs.business.cadre.file.HspmIdentityServiceImpl;

public class DispatchServiceHelper {
    public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... params) {
        String call = serviceName + "." + methodName;
        if ("IIdentityService.validIdentityCardNo".equals(call)) {
            Map<String, Object> result = new HashMap<>();
            result.put("isSuccess", new HspmIdentityServiceImpl().validIdentityCardNo((Long) params[0], (String) params[1],
                String.valueOf(params[2])));
            return result;
        }
        // Other calls are only logged and answer null, whereas the platform invokes the named
        // service and returns its result.
        Run.log("service " + appId + " " + call + ": no answer");
        return null;
    }
}
