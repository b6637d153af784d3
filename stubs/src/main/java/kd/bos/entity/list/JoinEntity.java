// Stand-in for the platform: an entity a query entity joins (its alias and display name).
package kd.bos.entity.list;

public class JoinEntity {
    private final String alias;
    private final String displayName;

    public JoinEntity(String alias, String displayName) {
        this.alias = alias;
        this.displayName = displayName;
    }

    public String getAlias() {
        return alias;
    }

    public String getDisplayName() {
        return displayName;
    }
}
