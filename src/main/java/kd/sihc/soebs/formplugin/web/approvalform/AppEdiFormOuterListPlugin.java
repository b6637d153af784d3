/*
 * Drives the external-person appointment approval form list. Before an export or delete, it marks
 * the view with formtype "2" and cancels the operation if the form service returns a permission
 * message. The import button opens a modal tagged "importouter", and its close callback shows
 * success and refreshes the list. Clicking a username opens the record in a new tab with resource
 * "2".
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.IListView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.sihc.soebs.business.formservice.AppEdiFormService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.approvalform.AppEdiFormConstants;
import kd.sihc.soebs.common.util.PageUtils;

/**
 * 任职审批表(外部人员)
 */
public final class AppEdiFormOuterListPlugin extends HRDataBaseList implements AppEdiFormConstants {

    private static final AppEdiFormService APP_EDI_FORM_SERVICE = ServiceFactory.getService(AppEdiFormService.class);

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate)args.getSource();
        String operateKey = operate.getOperateKey();

        // Only these two operation keys go through the permission check; all other operations
        // proceed untouched.
        if (HRStringUtils.equals("exportlrmxlist", operateKey) || HRStringUtils.equals("delete", operateKey)) {
            // Set on the view's show parameter before checkPermission runs, because that call
            // receives the view.
            this.getView().getFormShowParameter().setCustomParam("formtype", "2");

            String errorMsg = APP_EDI_FORM_SERVICE.checkPermission(operateKey, this.getView());
            // A non-empty message cancels the operation; an empty or null message lets it run.
            if (HRStringUtils.isNotEmpty(errorMsg)) {
                this.getView().showErrorNotification(errorMsg);
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // Opens the dialog without checking the operation result.
        if (HRStringUtils.equals("importouter", operateKey)) {  // 点击导入按钮
            this.showImportOuterForm();
        }
    }

    /**
     * 导入 批量导入外部人员信息
     */
    private void showImportOuterForm() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("soebs_importouterperson");
        parameter.setCustomParam("resource", "2");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // The actionId "importouter" must match the check in closedCallBack for the refresh to
        // run.
        parameter.setCloseCallBack(new CloseCallBack(this, "importouter"));
        this.getView().showForm(parameter);
    }

    /**
     * 列表点击人员下钻详情
     *
     * @param args
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        if (HRStringUtils.equals("username", fieldName)) {
            // Cancels the default hyperlink handling, so only the detail tab opens.
            args.setCancel(true);
            // 获取当前选中的行数据id
            ListSelectedRow currentSelectedRowInfo = ((IListView)this.getView()).getCurrentSelectedRowInfo();
            Object pkId = currentSelectedRowInfo.getPrimaryKeyValue();
            BaseShowParameter pageFormShowParameter = new BaseShowParameter();
            pageFormShowParameter.setFormId("soebs_outerappediform");
            pageFormShowParameter.setPkId(pkId);
            pageFormShowParameter.setPageId(PageUtils.getPageId(String.valueOf(pkId), "soebs",
                    "soebs_outerappediform", this.getView().getFormShowParameter().getRootPageId()));
            pageFormShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            // 设置来源为外部人员导入
            pageFormShowParameter.setCustomParam("resource", "2");
            this.getView().showForm(pageFormShowParameter);
        }
    }

    /**
     * 导入单据成功后刷新列表
     * @param closedCallBackEvent
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if (HRStringUtils.equals("importouter", actionId)) {
            Object returnData = closedCallBackEvent.getReturnData();
            // Any non-null return counts as success. Closing the dialog without data shows nothing
            // and does not refresh.
            if (returnData != null) {
                this.getView().showSuccessNotification(ResManager.loadKDString("导入成功。",
                    "AppEdiFormOuterListPlugin_0", "sihc-soebs-formplugin", new Object[0]));
                this.getView().invokeOperation("refresh");
            }
        }
    }
}
