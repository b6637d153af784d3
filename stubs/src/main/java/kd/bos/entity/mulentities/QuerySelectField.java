// Stand-in for the platform: a field a query entity selects: its alias and caption.
package kd.bos.entity.mulentities;

import kd.bos.dataentity.entity.LocaleString;

public class QuerySelectField {
    private final String alias;
    private final LocaleString displayName;

    public QuerySelectField(String alias, LocaleString displayName) {
        this.alias = alias;
        this.displayName = displayName;
    }

    public String getAlias() {
        return alias;
    }

    public LocaleString getLocaleDisplayName() {
        return displayName;
    }
}
