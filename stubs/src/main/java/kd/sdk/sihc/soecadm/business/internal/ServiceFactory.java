// Stand-in for the platform: the service factory of another product's SDK; it hands out an instance of
// the class asked for.
package kd.sdk.sihc.soecadm.business.internal;

public class ServiceFactory {
    public static <T> T getService(Class<T> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no service " + type.getName(), e);
        }
    }
}
