package kd.sihc.soebs.business.domain.manageorg;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The management orgs set up for cadre management (soebs_manageorg).
 */
public final class ManageOrgService {
    private static final ManageOrgService INSTANCE = new ManageOrgService();

    private final HRBaseServiceHelper manageOrgHelper = new HRBaseServiceHelper("soebs_manageorg");

    private ManageOrgService() {
    }

    public static ManageOrgService getInstance() {
        return INSTANCE;
    }

    /**
     * The ids of the orgs that enabled management-org rows refer to.
     */
    public List<Long> getManageOrgByRef() {
        return Arrays.stream(manageOrgHelper.queryOriginalArray("manageorg.id",
                new QFilter[]{new QFilter("enable", "=", "1")}))
                .map(row -> row.getLong("manageorg.id")).distinct().collect(Collectors.toList());
    }
}
