// Stand-in for the platform: the entities an admin-org tree is built from.
package kd.hr.hbp.common.constants.org;

public enum OrgTreeDynEnum {
    /** The org structure: rows {adminorg, parentorg}. */
    ADMIN_STRUCT("haos_adminorgstructure"),
    /** The admin orgs. */
    ADMIN_MAIN_ENTITY("haos_adminorghr");

    private final String dynEntity;

    OrgTreeDynEnum(String dynEntity) {
        this.dynEntity = dynEntity;
    }

    public String getDynEntity() {
        return dynEntity;
    }
}
