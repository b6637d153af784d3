// Stand-in for the platform's permission service: answers from the "perm" rows of the run's data,
// {"user": 1, "entity": "soebs_x", "item": "47150e89000000ac", "orgs": [100], "all": false};
// a row without entity or item grants it for every entity or item. Nothing granted means refused.
package host;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public final class Perm {
    private Perm() {
    }

    /** The perm rows granting this user the item on the entity (null entity or item: any). */
    public static List<DynamicObject> grants(long userId, String entity, String item) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject row : Run.store.rows("perm")) {
            if (row.getLong("user") == userId && matches(row.getString("entity"), entity) && matches(row.getString("item"), item)) {
                found.add(row);
            }
        }
        return found;
    }

    private static boolean matches(String granted, String asked) {
        return granted == null || asked == null || granted.equals(asked);
    }

    public static boolean all(List<DynamicObject> grants) {
        return grants.stream().anyMatch(row -> row.getBoolean("all"));
    }

    public static List<Long> orgs(List<DynamicObject> grants) {
        Set<Long> orgs = new LinkedHashSet<>();
        for (DynamicObject row : grants) {
            for (Object org : Values.items(row.get("orgs"))) {
                if (org != null) {
                    orgs.add(DynamicObject.toLong(org));
                }
            }
        }
        return new ArrayList<>(orgs);
    }
}
