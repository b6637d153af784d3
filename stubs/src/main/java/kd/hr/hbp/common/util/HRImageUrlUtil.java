// Stand-in for the platform: the full URL of a stored image (the image server's path before it).
package kd.hr.hbp.common.util;

public class HRImageUrlUtil {
    public static String getImageFullUrl(String path) {
        if (path == null || path.startsWith("http") || path.startsWith("/images/")) {
            return path;
        }
        return "/images/" + (path.startsWith("/") ? path.substring(1) : path);
    }
}
