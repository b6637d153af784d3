package kd.sihc.soebs.business.domain.cadrefile.impl;

import kd.sdk.sihc.soebs.business.extpoint.report.ICadreSnapAppRemSpliceExtPlugin;

/**
 * How the cadre snapshot report splices a cadre's posts (job.information): company + department +
 * position (or job) of the snapshot's appointment/removal relations, versioned org and post fields.
 */
public class CadreFileSnapReportAppRemSplicingServiceImpl implements ICadreSnapAppRemSpliceExtPlugin {
    private static final String APP_REM = "soebs_appointremoverel.";

    @Override
    public String[] getGroupFieldsKey() {
        return new String[]{"id"};
    }

    public String getCompanyName() {
        return APP_REM + "company.name";
    }

    public String getCompanyId() {
        return APP_REM + "company.id";
    }

    public String getAdminOrgName() {
        return APP_REM + "adminorgvid.name";
    }

    public String getAdminOrgId() {
        return APP_REM + "adminorgvid.id";
    }

    public String getPositionName() {
        return APP_REM + "positionvid.name";
    }

    public String getJobName() {
        return APP_REM + "jobvid.name";
    }
}
