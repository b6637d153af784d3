/*
 * Restricts the cadre file base-data picker to files the current user may see, then to active
 * files that are the current version. The platform calls buildBaseDataCoreFilter while building
 * the picker query, and each QFilter added here narrows the rows it returns. Rows are sorted by
 * rule sort number, then by user sort number.
 */
package kd.sihc.soebs.formplugin.web.cadre;

import java.util.Collections;

import kd.bos.base.AbstractBasedataController;
import kd.bos.context.RequestContext;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.orm.query.QFilter;
import kd.sihc.soebs.business.application.external.SihcHRCSDataPermissionService;

/**
 * @desc: 干部档案基本信息表单中单据F7快速过滤插件
 */
public final class CadreFileF7FastFilter extends AbstractBasedataController {
    @Override
    public void buildBaseDataCoreFilter(BaseDataCustomControllerEvent customControllerEvent) {
        super.buildBaseDataCoreFilter(customControllerEvent);
        customControllerEvent.setFilterColumnOrderBy("rulesortnum asc,usersortnum asc");
        // 设置权限过滤
        SihcHRCSDataPermissionService sihcHRCSDataPermissionService = new SihcHRCSDataPermissionService();
        // The permission filter is built for the current user under the app id that the picker
        // checks rights against, so the same picker can return different rows in different apps.
        QFilter filter = sihcHRCSDataPermissionService.getPermissionQFilter(RequestContext.get().getCurrUserId(),
            customControllerEvent.getListShowParameter().getCheckRightAppId(), "soebs_cadrefile",
            "47150e89000000ac", Collections.emptyMap());
        customControllerEvent.addQFilter(filter);
        // 剔除历史档案
        customControllerEvent.addQFilter(new QFilter("businessstatus", "=", "1"));
        // 剔除历史版本
        customControllerEvent.addQFilter(new QFilter("iscurrentversion", "=", "1"));
        customControllerEvent.setFilterColumnOrderBy("rulesortnum asc,usersortnum asc");
    }
}
