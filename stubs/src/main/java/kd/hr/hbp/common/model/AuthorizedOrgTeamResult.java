// Stand-in for the platform: the orgs a user is granted, by org structure project.
package kd.hr.hbp.common.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthorizedOrgTeamResult {
    private boolean hasAllOrgPerm;
    private final Map<Long, List<Long>> hasPermOrgTeamMap = new HashMap<>();

    public boolean isHasAllOrgPerm() {
        return hasAllOrgPerm;
    }

    public void setHasAllOrgPerm(boolean hasAllOrgPerm) {
        this.hasAllOrgPerm = hasAllOrgPerm;
    }

    public Map<Long, List<Long>> getHasPermOrgTeamMap() {
        return hasPermOrgTeamMap;
    }
}
