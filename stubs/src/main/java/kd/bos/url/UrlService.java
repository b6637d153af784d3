// Stand-in for the platform: the address the platform is served at.
package kd.bos.url;

public class UrlService {
    public static String getDomainContextUrl() {
        return "http://localhost/ierp";
    }
}
