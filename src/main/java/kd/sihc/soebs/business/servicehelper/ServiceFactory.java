/*
 * Lazily creates and caches one instance per requested class. A request first resolves the class
 * through IMPLEMENTATIONS, falling back to the class itself. The instance is then built by
 * reflection and stored under the requested class. Both maps are plain HashMaps, guarded by the
 * synchronized getService.
 */
package kd.sihc.soebs.business.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.sihc.soebs.business.infrastructure.client.IAssignmentWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IOCRWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmpposorgrelWrapperService;
import kd.sihc.soebs.business.infrastructure.client.impl.AssignmentWrapperServiceImpl;
import kd.sihc.soebs.business.infrastructure.client.impl.EmployeeWrapperServiceImpl;
import kd.sihc.soebs.business.infrastructure.client.impl.OCRWrapperServiceImpl;
import kd.sihc.soebs.business.infrastructure.client.impl.EmpposorgrelWrapperServiceImpl;
import kd.sihc.soebs.business.application.service.tempmanage.ITempManageParser;
import kd.sihc.soebs.business.domain.tempmanage.impl.EmailMessageImpl;

/**
 * Hands out one instance of each service of the project. A concrete class is its own
 * implementation; an interface is mapped to its implementation in IMPLEMENTATIONS.
 */
public final class ServiceFactory {
    /**
     * Filled once in the static block and only read afterwards.
     */
    private static final Map<Class<?>, Class<?>> IMPLEMENTATIONS = new HashMap<>();
    /**
     * Keyed by the requested class, not the implementation. Asking for an interface and for its
     * implementation class therefore gives two separate instances.
     */
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    static {
        IMPLEMENTATIONS.put(IEmployeeWrapperService.class, EmployeeWrapperServiceImpl.class);
        IMPLEMENTATIONS.put(IEmpposorgrelWrapperService.class, EmpposorgrelWrapperServiceImpl.class);
        IMPLEMENTATIONS.put(ITempManageParser.class, EmailMessageImpl.class);
        IMPLEMENTATIONS.put(IOCRWrapperService.class, OCRWrapperServiceImpl.class);
        IMPLEMENTATIONS.put(IAssignmentWrapperService.class, AssignmentWrapperServiceImpl.class);
    }

    private ServiceFactory() {
    }

    public static synchronized <T> T getService(Class<T> type) {
        Object service = SERVICES.get(type);
        if (service == null) {
            try {
                // Needs a reachable no-argument constructor. An interface missing from
                // IMPLEMENTATIONS has no constructor, so it fails here.
                service = IMPLEMENTATIONS.getOrDefault(type, type).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                // A failure is not cached, so a later call tries again.
                throw new IllegalStateException("no implementation of " + type.getName(), e);
            }
            SERVICES.put(type, service);
        }
        // The cast fails if a mapped implementation does not implement its interface.
        return type.cast(service);
    }
}
