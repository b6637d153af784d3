// Stand-in for the platform: the URLs of stored files.
package kd.bos.url;

public class UrlService {
    /** The full URL of a stored image: its path under the image service. */
    public static String getImageFullUrl(String path) {
        return path == null ? null : "/image/" + path;
    }
}
