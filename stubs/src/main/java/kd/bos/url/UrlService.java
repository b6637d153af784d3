// Stand-in for the platform: the urls of the host; the run's setting domain.contexturl, else a local one.
package kd.bos.url;

import host.Run;

public class UrlService {
    public static String getDomainContextUrl() {
        Object url = Run.settings.get("domain.contexturl");
        return url != null ? url.toString() : "http://localhost/ierp";
    }
}
