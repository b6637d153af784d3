/*
 * Carries one post of a probation bill's office entry, with the ids and names of its company and
 * admin org, so callers can group posts by those keys and show the names.
 */
package kd.sihc.soebs.common.entity.porbation;

/**
 * One post of a probation bill's office entry, grouped by company and admin org for display.
 */
public class GroupBean {
    /**
     * A boxed Long, so it is null until set; grouping code that compares ids must allow for that.
     */
    private Long companyId;
    private String companyName;
    /**
     * Also a boxed Long, null until set.
     */
    private Long adminOrgId;
    private String adminOrgName;
    private String postName;
    /**
     * A free text; nothing here limits its values.
     */
    private String postType;

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public Long getAdminOrgId() {
        return adminOrgId;
    }

    public void setAdminOrgId(Long adminOrgId) {
        this.adminOrgId = adminOrgId;
    }

    public String getAdminOrgName() {
        return adminOrgName;
    }

    public void setAdminOrgName(String adminOrgName) {
        this.adminOrgName = adminOrgName;
    }

    public String getPostName() {
        return postName;
    }

    public void setPostName(String postName) {
        this.postName = postName;
    }

    public String getPostType() {
        return postType;
    }

    public void setPostType(String postType) {
        this.postType = postType;
    }
}
