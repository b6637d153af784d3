// Stand-in for the platform's SDK: hands out one instance of a service class of the app.
package kd.sdk.sihc.soecadm.business.internal;

import java.util.HashMap;
import java.util.Map;

public class ServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    public static synchronized <T> T getService(Class<T> type) {
        Object service = SERVICES.get(type);
        if (service == null) {
            try {
                service = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(type.getName(), e);
            }
            SERVICES.put(type, service);
        }
        return type.cast(service);
    }
}
