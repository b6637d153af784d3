// Stand-in for the platform: a field a query entity selects (its alias and display name).
package kd.bos.entity.mulentities;

import kd.bos.dataentity.entity.LocaleString;

public class QuerySelectField {
    private final String id;
    private final String alias;
    private final String displayName;

    public QuerySelectField(String id, String alias, String displayName) {
        this.id = id;
        this.alias = alias;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getAlias() {
        return alias;
    }

    public LocaleString getLocaleDisplayName() {
        return new LocaleString(displayName);
    }
}
