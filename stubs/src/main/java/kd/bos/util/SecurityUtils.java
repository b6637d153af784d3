// Stand-in for the platform: security helpers.
package kd.bos.util;

public class SecurityUtils {
    /** The text with the HTML special characters written as entities. */
    public static String htmlEncode(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }
}
