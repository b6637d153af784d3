/*
 * Lets users see approval form records that have no authorization entry while data permission by
 * authorized organization is in force, and checks permissions before list operations run.
 * setFilter changes the data-permission filters carried by the event before the list query runs.
 * beforeDoOperation checks the refresh permission item when the operation is refresh. For every
 * operation it then passes the primary keys of the selected rows to the shared permission check
 * helper.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.cache.helper.PermItemHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.sihc.soebs.business.formservice.PermCheckHelper;
import kd.sihc.soebs.common.constants.approvalform.AppEdiFormConstants;

public final class AppProcessCadresPermList extends HRCoreBaseBillList implements AppEdiFormConstants {

    private static final Log LOG = LogFactory.getLog(AppProcessCadresPermList.class);
    @Override
    public void setFilter(SetFilterEvent event) {
        // 按授权组织过滤的数据权限，同时放开没有授权分录的数据
        List<QFilter> dataPermQFilters = event.getDataPermQFilters();
        if (!dataPermQFilters.isEmpty()) {
            // A filter on the authorized organization of the authority entry is ORed with
            // authorityentry = null, so a record with no entry rows also passes; for example,
            // authorized organization in (1, 2) becomes that condition or no entry at all.
            for (QFilter dataPermQFilter : dataPermQFilters) {
                if (dataPermQFilter == null) {
                    continue;
                }
                String property = dataPermQFilter.getProperty();
                if (HRStringUtils.equals("authorityentry.authorg", property)) {
                    dataPermQFilter.or(new QFilter("authorityentry", "=", null));
                    continue;
                }
                // Filters on another property have their nested conditions searched, and the outer
                // filter is widened the same way once for each nest whose filter is on the
                // authorized organization.
                List<QFilter.QFilterNest> nests = dataPermQFilter.getNests(true);
                if (HRCollUtil.isNotEmpty(nests)) {
                    for (QFilter.QFilterNest nest : nests) {
                        QFilter filter = nest.getFilter();
                        if (filter == null) {
                            continue;
                        }
                        if (HRStringUtils.equals(filter.getProperty(), "authorityentry.authorg")) {
                            dataPermQFilter.or(new QFilter("authorityentry", "=", null));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // 先判断是否有刷新权限
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Only the refresh key is checked, against a fixed permission item of the approval form
        // view entity in the app whose rights the view checks; if the user lacks it, the error
        // names the item and the operation is cancelled.
        if ("refresh".equals(operateKey)) {
            boolean isPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
                getView().getFormShowParameter().getCheckRightAppId(), "soebs_appediformview", "47150e89000000ac");
            String permItemName = PermItemHelper.getPermItemNameById("47150e89000000ac");
            if (!isPerm) {
                getView().showErrorNotification(
                    ResManager.loadKDString("无“任免流程审批表”的“%s”权限，请联系管理员。", "AppEdiFormService_3",
                        "sihc-soebs-business", permItemName));
                args.setCancel(true);
            }
        }

        ListSelectedRowCollection listSelectedData = formOperate.getListSelectedData();
        // Each selected primary key is cast to Long, so the list's keys must be long ids; with no
        // selection the list is simply empty.
        List<Long> idList =
            listSelectedData.stream().map(row -> (Long) row.getPrimaryKeyValue()).collect(Collectors.toList());
        // The cast assumes the view was opened as a list; its bill form id and the view's app id
        // go with the keys to the helper.
        String billFormId = ((ListShowParameter)this.getView().getFormShowParameter()).getBillFormId();
        PermCheckHelper.permCheckVariable(formOperate, idList, billFormId, "soebs_appediformview",
            this.getView().getFormShowParameter().getCheckRightAppId());
    }
}
