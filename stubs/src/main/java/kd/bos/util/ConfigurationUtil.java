// Stand-in for the platform: its configuration; a key the run sets (--setting) wins, else the system property.
package kd.bos.util;

import host.Run;

public class ConfigurationUtil {
    public static String getString(String key) {
        Object value = Run.settings.get(key);
        return value != null ? value.toString() : System.getProperty(key);
    }
}
