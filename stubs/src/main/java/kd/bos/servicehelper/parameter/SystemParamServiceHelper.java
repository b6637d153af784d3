// Stand-in for the platform: an app's parameters, from the run's settings (--setting KEY=VALUE); none set: null.
package kd.bos.servicehelper.parameter;

import host.Run;

public class SystemParamServiceHelper {
    /**
     * Ignores appNumber, unlike the platform.
     */
    public static Object loadAppParameterFromCache(String appNumber, String paramKey) {
        return Run.settings.get(paramKey);
    }
}
