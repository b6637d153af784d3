/*
 * Reads the reserve-cadre switches from the single soebs_bakparamconfig row. Each switch has its
 * own default when no row is saved.
 */
package kd.sihc.soebs.business.domain.config;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The reserve-cadre parameters (soebs_bakparamconfig, one row): whether exiting the reserve needs
 * an approval (rembakapproval) and whether the party-committee meeting step is used
 * (partycommittee).
 */
public class BakParamConfigService {
    private static final HRBaseServiceHelper PARAM_HELPER = new HRBaseServiceHelper("soebs_bakparamconfig");

    /** True when exiting the reserve goes through an exit application; no parameters: true. */
    public boolean getRembakApprovalStatus() {
        // An empty filter array places no condition, so whichever row is stored is read. With none
        // saved, approval defaults to on.
        DynamicObject param = PARAM_HELPER.queryOne("rembakapproval", new kd.bos.orm.query.QFilter[0]);
        return param == null || param.getBoolean("rembakapproval");
    }

    /** True when a reserve period has the party-committee meeting step; no parameters: false. */
    public Boolean getPartyCommitteeMeetingProcessStatus() {
        DynamicObject param = PARAM_HELPER.queryOne("partycommittee", new kd.bos.orm.query.QFilter[0]);
        // Unlike the approval switch, a missing row turns this step off. The boxed result is never
        // null.
        return param != null && param.getBoolean("partycommittee");
    }
}
