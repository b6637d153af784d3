// Stand-in for the platform: the state of one run of the host (store, effect log, settings, user).
package host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Run {
    public static Store store = new Store();
    public static List<String> log = new ArrayList<>();
    public static Map<String, Object> settings = new HashMap<>();
    public static Map<String, Object> appCache = new HashMap<>();
    public static long userId = 1L;
    public static long orgId = 100000L;
    /** The plug-in classes the run names for a form id: a form shown with that id opens as a child view. */
    public static Map<String, List<String>> formPlugins = new HashMap<>();
    public static List<kd.bos.mvc.form.FormView> views = new ArrayList<>();
    /** Values the run gives the new data of a form (--model), as its metadata's defaults do. */
    public static Map<String, Map<String, Object>> models = new HashMap<>();

    private Run() {
    }

    public static void reset() {
        store = new Store();
        log = new ArrayList<>();
        settings = new HashMap<>();
        appCache = new HashMap<>();
        userId = 1L;
        orgId = 100000L;
        formPlugins = new HashMap<>();
        views = new ArrayList<>();
        models = new HashMap<>();
    }

    public static void log(String line) {
        log.add(line);
    }
}
