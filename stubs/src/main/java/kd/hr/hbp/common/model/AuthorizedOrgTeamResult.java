// Stand-in for the platform: the org teams (management orgs by structure project) a user is authorized for.
package kd.hr.hbp.common.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthorizedOrgTeamResult {
    private boolean hasAllOrgPerm;
    private Map<Long, List<Long>> hasPermOrgTeamMap = new HashMap<>();

    public boolean isHasAllOrgPerm() {
        return hasAllOrgPerm;
    }

    public void setHasAllOrgPerm(boolean hasAllOrgPerm) {
        this.hasAllOrgPerm = hasAllOrgPerm;
    }

    public Map<Long, List<Long>> getHasPermOrgTeamMap() {
        return hasPermOrgTeamMap;
    }

    public void setHasPermOrgTeamMap(Map<Long, List<Long>> hasPermOrgTeamMap) {
        this.hasPermOrgTeamMap = hasPermOrgTeamMap;
    }
}
