// Stand-in for the platform: the session of the current request.
package kd.bos.mvc;

public class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    public void clearPageSession(String rootPageId, String pageId) {
    }

    public void setRequestThread(boolean requestThread) {
    }
}
