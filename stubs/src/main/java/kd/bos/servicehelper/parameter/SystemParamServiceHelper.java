// Stand-in for the platform: the parameters of an app, read from the run's settings by name.
package kd.bos.servicehelper.parameter;

import host.Run;

public class SystemParamServiceHelper {
    public static Object getAppParameter(String appId, Long orgId, String name) {
        return Run.settings.get(name);
    }
}
