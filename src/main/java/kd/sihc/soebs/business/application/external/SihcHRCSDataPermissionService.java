/*
 * Forwards a data-rule request to the hrcs permission service and casts the answer to a QFilter.
 * Unlike AuthorityExternalService.getDataRule, the caller names the user, and the parameter map is
 * passed on as given, null included.
 */
package kd.sihc.soebs.business.application.external;

import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 数据权限服务：向HR权限系统（hrcs）询问当前用户的数据规则
 */
public class SihcHRCSDataPermissionService {

    /**
     * 用户在应用下对实体某权限项的数据规则过滤条件；全部权限时为 null（不限制）。
     */
    public QFilter getPermissionQFilter(long userId, String appId, String entityNumber, String permItemId,
                                        Map<String, Object> paramMap) {
        return (QFilter) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService", "getDataRule",
            new Object[] {userId, appId, entityNumber, permItemId, paramMap});
    }
}
