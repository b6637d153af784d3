// Stand-in for the platform: calls the extension plug-ins registered for an extension point, or the
// default implementation where none replaces it. The stand-in has no extension plug-ins.
package kd.hr.hbp.business.service.diff;

import java.util.Collections;
import java.util.List;
import java.util.function.Function;

public class HRPluginProxy<T> {
    private final T defaultImpl;

    public HRPluginProxy(T defaultImpl) {
        this.defaultImpl = defaultImpl;
    }

    /** The results of the replacing plug-ins; with none registered, the default implementation's. */
    public <R> List<R> callReplaceIfPresent(Function<T, R> call) {
        return Collections.singletonList(call.apply(defaultImpl));
    }
}
