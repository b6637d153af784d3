/*
 * Builds the query field paths a report uses to splice one relation's company, department,
 * position and job into a post text. Subclasses choose the relation and the names of its org,
 * position and job fields.
 */
package kd.sihc.soebs.business.domain.cadrefile.impl;

/**
 * The fields a report splices a post from: company, department, position and job of one relation.
 */
abstract class AppRemSplicingFields {
    private final String relation;
    private final String adminOrg;
    private final String position;
    private final String job;

    AppRemSplicingFields(String relation, String adminOrg, String position, String job) {
        // The dot is added once here so that every getter yields relation.field paths. Relation
        // "hrpi_appointremoverel" with adminOrg "adminorg" gives
        // "hrpi_appointremoverel.adminorg.name".
        this.relation = relation + ".";
        this.adminOrg = adminOrg;
        this.position = position;
        this.job = job;
    }

    /** A cadre's rows (one per joined relation) make one report row. */
    public String[] getGroupFieldsKey() {
        return new String[]{"id"};
    }

    public String getCompanyName() {
        // The company field name is fixed for every subclass; only the org, position and job names
        // vary.
        return relation + "company.name";
    }

    public String getCompanyId() {
        return relation + "company.id";
    }

    public String getAdminOrgName() {
        return relation + adminOrg + ".name";
    }

    public String getAdminOrgId() {
        return relation + adminOrg + ".id";
    }

    public String getPositionName() {
        return relation + position + ".name";
    }

    public String getJobName() {
        return relation + job + ".name";
    }
}
