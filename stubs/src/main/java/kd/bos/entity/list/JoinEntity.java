// Stand-in for the platform: an entity joined into a query entity, known by its alias.
package kd.bos.entity.list;

public class JoinEntity {
    private final String alias;

    public JoinEntity(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }
}
