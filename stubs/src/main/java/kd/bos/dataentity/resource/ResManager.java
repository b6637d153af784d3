// Stand-in for the platform: resource texts; returns the default text formatted with its arguments (%s, {0}).
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String key, String project, Object... args) {
        if (args == null || args.length == 0) {
            return text;
        }
        // both kinds of placeholders: %s and {0}
        String formatted = String.format(text, args);
        for (int i = 0; i < args.length; i++) {
            formatted = formatted.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return formatted;
    }
}
