/*
 * Checks that the current user has a permission item on an entity in an app and throws a business
 * exception with a translated message when not; PermItemName supplies translated names of
 * permission items for that message.
 */
package kd.sihc.soebs.common.util;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 功能权限校验
 */
public final class FunPermUtils {
    /**
     * Created eagerly; the class holds no state, so the one instance serves every caller.
     */
    private static final FunPermUtils INSTANCE = new FunPermUtils();

    private FunPermUtils() {
    }

    public static FunPermUtils getInstance() {
        return INSTANCE;
    }

    /**
     * 当前用户在应用下没有实体的该权限项时中止操作：抛出“无“实体名”的“权限项名”权限”
     */
    public void funPermCheck(String entityNumber, String permItemId, String entityName, String permItemName, String appId) {
        if (!PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), appId, entityNumber, permItemId)) {
            // The two %s are filled in order, the entity name first and then the permission item
            // name.
            throw new KDBizException(ResManager.loadKDString("无“%s”的“%s”权限，请联系管理员。", "FunPermUtils_0",
                "sihc-soebs-common", entityName, permItemName));
        }
    }

    /**
     * 权限项名称
     */
    public enum PermItemName {
        SORT("排序", "FunPermUtils_1");

        private final String name;
        private final String resourceId;

        PermItemName(String name, String resourceId) {
            this.name = name;
            this.resourceId = resourceId;
        }

        public String getName() {
            // The text is looked up on each call, so it follows the language of the current
            // request.
            return ResManager.loadKDString(name, resourceId, "sihc-soebs-common");
        }
    }
}
