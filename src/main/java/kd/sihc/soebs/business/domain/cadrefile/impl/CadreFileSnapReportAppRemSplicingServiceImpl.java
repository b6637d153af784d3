/*
 * Supplies the snapshot report's splicing paths from soebs_appointremoverel through its versioned
 * fields, so the admin org name path is "soebs_appointremoverel.adminorgvid.name".
 */
package kd.sihc.soebs.business.domain.cadrefile.impl;

import kd.sdk.sihc.soebs.business.extpoint.report.ICadreSnapAppRemSpliceExtPlugin;

/**
 * How the cadre snapshot report splices a cadre's posts (job.information): company + department +
 * position (or job) of the snapshot's appointment/removal relations, with versioned org and post fields.
 */
public class CadreFileSnapReportAppRemSplicingServiceImpl extends AppRemSplicingFields implements ICadreSnapAppRemSpliceExtPlugin {

    public CadreFileSnapReportAppRemSplicingServiceImpl() {
        super("soebs_appointremoverel", "adminorgvid", "positionvid", "jobvid");
    }
}
