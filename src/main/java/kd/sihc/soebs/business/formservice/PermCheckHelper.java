/*
 * Decides whether the current user may act on a set of records authorised by organisation. It
 * first fetches the user's permitted organisations for the app, form and permission item.
 * Full-organisation permission ends the check; otherwise each record is loaded and tested against
 * those organisations. The operation overload then marks the operation so the platform skips its
 * own data check.
 */
package kd.sihc.soebs.business.formservice;

import java.util.Arrays;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The data permission of records authorised by organisation (their entry authorityentry,
 * authorg): a record is within the user's data when it has no authority entry, or one of its
 * authorising organisations is among those the user holds the permission item for.
 */
public final class PermCheckHelper {
    private PermCheckHelper() {
    }

    /**
     * Whether all these records (of entity) are within the user's data for the permission item on the
     * form (formId).
     */
    public static boolean permCheckVariable(String permItemId, List<Long> ids, String formId, String entity, String appId) {
        HasPermOrgResult orgs = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), appId, formId,
            permItemId);
        // Full-organisation permission returns true without loading any record.
        if (orgs.hasAllOrgPerm()) {
            return true;
        }
        DynamicObject[] records = HRBaseServiceHelper.create(entity).loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", ids)});
        // The sizes must match: an id with no record, or an id listed twice (which loads only
        // once), makes the result false.
        return records.length == ids.size() && Arrays.stream(records).allMatch(record -> {
            List<DynamicObject> entries = record.getDynamicObjectCollection("authorityentry");
            // A record without authority entries counts as within the user's data; otherwise one
            // permitted authorising organisation is enough.
            return entries == null || entries.isEmpty()
                || entries.stream().anyMatch(entry -> orgs.getHasPermOrgs().contains(entry.getLong("authorg.id")));
        });
    }

    /**
     * The same check for the records of an operation (its key as the permission item): when they are
     * within the user's data, the platform's own data-permission check of the operation is skipped
     * (option skipCheckDataPermission), as it does not know records without an authority entry.
     */
    public static boolean permCheckVariable(FormOperate formOperate, List<Long> ids, String formId, String entity, String appId) {
        boolean hasRight = permCheckVariable(formOperate.getOperateKey(), ids, formId, entity, appId);
        if (hasRight) {
            // The option is set only on success; when the check fails it stays as it was and the
            // platform's own check still runs.
            formOperate.getOption().setVariableValue("skipCheckDataPermission", String.valueOf(true));
        }
        return hasRight;
    }

    /**
     * The message for records outside the user's data.
     */
    public static String noPermMessage() {
        return ResManager.loadKDString("无该数据的权限，请联系管理员。", "PermCheckHelper_0", "sihc-soebs-business");
    }
}
