/*
 * Handles the modal confirmation shown when an imported file matches an existing approval form,
 * and turns the user's choice into return data for the import dialog. beforeBindData shows the tip
 * passed in. btn_import returns at once, while btn_saveandimport first opens the version form and
 * returns only after that form closes with data.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.sihc.soebs.business.formservice.AppEdiFormService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.approvalform.AppEdiFormConstants;

/**
 * 任免流程审批表-导入确认
 */
public final class ImportConfirmPlugin extends AbstractFormPlugin implements AppEdiFormConstants {

    private static final AppEdiFormService APP_EDI_FORM_SERVICE = ServiceFactory.getService(AppEdiFormService.class);

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // 获取确认框提示信息
        Object confirmTip = this.getView().getFormShowParameter().getCustomParam("confirmtip");
        // 空校验
        if (!ObjectUtils.isEmpty(confirmTip)) {
            this.getView().getModel().setValue("confirmtip", String.valueOf(confirmTip));
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        String operateKey = args.getOperateKey();
        // Both branches act only on a successful operation; a failed one leaves the dialog open.
        if ("btn_saveandimport".equals(operateKey) && operationResult.isSuccess()) {
            // 保存并导入
            CloseCallBack closePlaCallBack = new CloseCallBack(this, "closed_plafile");
            Map<String, Object> plaMap = new HashMap<>(1);
            // The version form opens with an empty parameter map and reports back under the action
            // id closed_plafile.
            FormShowParameter parameter =
                APP_EDI_FORM_SERVICE.showFormParamPage("soebs_appediplafile", closePlaCallBack, plaMap);
            this.getView().showForm(parameter);
        } else if ("btn_import".equals(operateKey) && operationResult.isSuccess()) {
            // 将导入操作返回父页面
            Map<String, String> map = new HashMap<>(1);
            map.put("operateKey", "btn_import");
            this.getView().returnDataToParent(map);
            this.getView().close();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        // If the version form closes without data, this confirmation stays open for another
        // choice.
        if (returnData == null) {
            return;
        }
        if ("closed_plafile".equals(actionId)) {
            // The version form's values, which the import dialog reads for name, number and
            // description, are passed on with the operation key set to btn_saveandimport.
            Map<String, String> map = (Map<String, String>)returnData;
            map.put("operateKey", "btn_saveandimport");
            this.getView().returnDataToParent(map);
            this.getView().close();
        }
    }
}
