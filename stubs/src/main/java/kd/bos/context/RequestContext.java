// Stand-in for the platform: the current request's user and org, set by the host runner.
package kd.bos.context;

import host.Run;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return Run.userId;
    }

    public String getUserId() {
        return String.valueOf(Run.userId);
    }

    public long getOrgId() {
        return Run.orgId;
    }

    /**
     * Always zh_CN here, whatever the user. The platform gives the current user's language.
     */
    public kd.bos.lang.Lang getLang() {
        return kd.bos.lang.Lang.zh_CN;
    }

    public String getGlobalSessionId() {
        return "session" + Run.userId;
    }
}
