// Stand-in for the platform: an org property, with its org function and org view scheme.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class OrgProp extends DynamicProperty {
    private String orgFunc;
    private final OrgViewScheme orgViewScheme = new OrgViewScheme();

    public OrgProp(String name) {
        super(name);
    }

    public String getOrgFunc() {
        return orgFunc;
    }

    public OrgViewScheme getOrgViewScheme() {
        return orgViewScheme;
    }

    /** The org view scheme the property's F7 shows. */
    public static class OrgViewScheme {
        private String number;

        public String getNumber() {
            return number;
        }
    }
}
