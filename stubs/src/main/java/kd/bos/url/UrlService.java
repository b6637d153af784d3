// Stand-in for the platform: the urls of the server's pages and files.
package kd.bos.url;

public class UrlService {
    /**
     * Fixed in this stub; the platform reads it from the server's configuration.
     */
    public static String getDomainContextUrl() {
        return "http://localhost/ierp";
    }

    public static String getImageFullUrl(String url) {
        return getDomainContextUrl() + "/image/download.do?path=" + url;
    }

    public static String getAttachmentPreviewUrl(String url) {
        return getDomainContextUrl() + "/attachment/preview.do?path=" + url;
    }
}
