// Stand-in for the platform: the dimension values (org ids as text) a user may see.
package kd.hr.hbp.common.model;

import java.util.LinkedHashSet;
import java.util.Set;

public class DimValueResult {
    private boolean all;
    private Set<String> dimValueIds = new LinkedHashSet<>();

    public boolean isAll() {
        return all;
    }

    public void setAll(boolean all) {
        this.all = all;
    }

    public Set<String> getDimValueIds() {
        return dimValueIds;
    }

    public void setDimValueIds(Set<String> dimValueIds) {
        this.dimValueIds = dimValueIds;
    }
}
