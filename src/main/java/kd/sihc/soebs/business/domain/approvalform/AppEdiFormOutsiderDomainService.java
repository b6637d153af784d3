/*
 * Supports outsiders' approval forms in three ways: existence checks by ID card number, org
 * permission filters for the current user, and id lookups of sex, folk and diploma by name. The
 * existence checks combine the ID card number with fixed source and status codes. The permission
 * filters come from the platform permission service with a fixed permission item, and a null
 * filter means the user has access to every org. The name lookups return 0 when nothing matches.
 */
package kd.sihc.soebs.business.domain.approvalform;

import java.util.Arrays;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The approval forms of outsiders (soebs_appediform, persource "1"): an outsider's own form
 * (resource "2") and the forms of outsiders in an appointment process (resource "1").
 */
public class AppEdiFormOutsiderDomainService {
    private static final String QUERY_PERM_ITEM = "47150e89000000ac";
    private static final HRBaseServiceHelper APP_EDI_FORM_HELPER = HRBaseServiceHelper.create("soebs_appediform");

    /**
     * Whether the outsider (ID card number) already has an effective form of his own (datastatus
     * "1", not a version).
     */
    public boolean checkOutsiderAppEdiForm(String idNumber, String name, String phone) {
        // Counts only effective forms that are the outsider's own, with versions excluded, and
        // matches on the ID card number.
        return APP_EDI_FORM_HELPER.isExists(new QFilter[]{new QFilter("idcard", "=", idNumber),
            new QFilter("persource", "=", "1"), new QFilter("resource", "=", "2"), new QFilter("datastatus", "=", "1"),
            new QFilter("datavertype", "!=", "2")});
    }

    /**
     * Whether the outsider is in an appointment process: a process form (resource "1") whose
     * appointment is not done (appremstatus not C or D).
     */
    public boolean checkInProcessAppEdiForm(String idNumber, String name, String phone) {
        // Unlike the check above, datastatus and datavertype are not filtered, so any process form
        // whose status is outside C and D counts.
        return APP_EDI_FORM_HELPER.isExists(new QFilter[]{new QFilter("idcard", "=", idNumber),
            new QFilter("persource", "=", "1"), new QFilter("resource", "=", "1"),
            new QFilter("appremstatus", "not in", Arrays.asList("C", "D"))});
    }

    /**
     * The orgs (property) where the current user may query outsider forms, null for all.
     */
    public QFilter getUserOrgFilter(String property) {
        // Checked against the outsider form entity, with no app id.
        return orgFilter("soebs_outerappediform", property, null);
    }

    /**
     * The admin orgs (property) where the current user may query the entity, null for all.
     */
    public QFilter getUserAdminOrgF74View(String entity, String property, String appId) {
        return orgFilter(entity, "id", appId);
    }

    private static QFilter orgFilter(String entity, String property, String appId) {
        // Fetches the orgs in which the current user holds the fixed query permission item on the
        // given entity.
        HasPermOrgResult orgs = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), appId,
            entity, QUERY_PERM_ITEM);
        // Returning null for full access lets callers skip adding a filter; otherwise the filter
        // is an in-filter over the permitted org ids.
        return orgs.hasAllOrgPerm() ? null : new QFilter(property, "in", orgs.getHasPermOrgs());
    }

    public long getSexIdByName(String name) {
        return idByName("hbss_sex", name);
    }

    public long getFolkIdByName(String name) {
        return idByName("hbss_folk", name);
    }

    public long getDiplomaIdByName(String name) {
        return idByName("hbss_diploma", name);
    }

    /**
     * Matches the basedata entity by exact name and takes the first id; 0 means no row has that
     * name, so callers must treat 0 as not found.
     */
    private static long idByName(String entity, String name) {
        DynamicObject row = HRBaseServiceHelper.create(entity).queryOne("id", new QFilter[]{new QFilter("name", "=", name)});
        return row == null ? 0L : row.getLong("id");
    }
}
