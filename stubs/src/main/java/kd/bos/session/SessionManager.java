// Stand-in for the platform: the sessions of the server.
package kd.bos.session;

public class SessionManager {
    public static String getCSRFTokenValue(String globalSessionId) {
        return "csrf-" + globalSessionId;
    }
}
