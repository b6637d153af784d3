// Stand-in for the platform: calls the extension plug-ins registered for an extension point; none is
// registered here, so every call answers an empty list.
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class PluginProxy<T> {
    public static <T> PluginProxy<T> create(Class<T> type, String extPointName) {
        return new PluginProxy<>();
    }

    public <R> List<R> callReplace(Function<T, R> call) {
        return new ArrayList<>();
    }
}
