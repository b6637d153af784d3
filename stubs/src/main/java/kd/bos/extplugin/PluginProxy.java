// Stand-in for the platform: calls the extension plug-ins registered for an extension point. None is
// registered on the host, so a call gives no results.
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class PluginProxy<T> {
    private final List<T> plugins = new ArrayList<>();

    /**
     * Both arguments are ignored here and no plug-in is ever added, unlike the platform, which
     * looks up the plug-ins registered under extPointName.
     */
    public static <T> PluginProxy<T> create(Class<T> type, String extPointName) {
        return new PluginProxy<>();
    }

    /** The result of each registered plug-in, in order. */
    public <R> List<R> callReplace(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        plugins.forEach(plugin -> results.add(call.apply(plugin)));
        return results;
    }
}
