// Stand-in for the platform: makes the proxy of an extension point over its default implementation.
package kd.hr.hbp.business.service.diff;

public class HRPlugInProxyFactory {
    /**
     * type, extPointName and params are ignored.
     */
    public static <T> HRPluginProxy<T> create(T defaultImpl, Class<T> type, String extPointName, Object params) {
        return new HRPluginProxy<>(defaultImpl);
    }
}
