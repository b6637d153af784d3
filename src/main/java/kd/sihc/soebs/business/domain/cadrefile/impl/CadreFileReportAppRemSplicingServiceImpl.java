/*
 * Supplies the cadre roster's field paths for splicing posts. The base set reads adminorg,
 * position and job of hrpi_appointremoverel. The Ext getters read the same fields of
 * soebs_rosterapprel.
 */
package kd.sihc.soebs.business.domain.cadrefile.impl;

import kd.sdk.sihc.soebs.business.extpoint.report.ICadreAppRemSpliceExtPlugin;

/**
 * How the cadre roster splices a cadre's posts (job.information): each post is company + department +
 * position (or job), read from the appointment/removal relation and, as the extra set, from the roster
 * relation. A cadre's rows are merged by the group fields.
 */
public class CadreFileReportAppRemSplicingServiceImpl extends AppRemSplicingFields implements ICadreAppRemSpliceExtPlugin {
    /**
     * Holds its trailing dot, so each Ext getter yields a path such as
     * "soebs_rosterapprel.company.name".
     */
    private static final String ROSTER = "soebs_rosterapprel.";

    public CadreFileReportAppRemSplicingServiceImpl() {
        // The base field names are the plain ones, unlike the versioned names of the snapshot
        // report.
        super("hrpi_appointremoverel", "adminorg", "position", "job");
    }

    public String getExtCompanyName() {
        return ROSTER + "company.name";
    }

    public String getExtCompanyId() {
        return ROSTER + "company.id";
    }

    public String getExtAdminOrgName() {
        return ROSTER + "adminorg.name";
    }

    public String getExtAdminOrgId() {
        return ROSTER + "adminorg.id";
    }

    public String getExtPositionName() {
        return ROSTER + "position.name";
    }

    public String getExtJobName() {
        return ROSTER + "job.name";
    }
}
