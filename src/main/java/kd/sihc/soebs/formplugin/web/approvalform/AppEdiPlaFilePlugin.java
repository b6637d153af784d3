/*
 * Gives a new plan-file record a generated number and, after a successful save operation, hands
 * its name, number and description back to the parent page. When the opener asks for a permission
 * check, the check runs against the parent view before anything is returned.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.formservice.AppEdiFormService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.util.CodeRuleService;

/**
 * @description: 表单插件：生成编号并将填写信息返回父页面
 */
public final class AppEdiPlaFilePlugin extends AbstractFormPlugin {

    private static final AppEdiFormService APP_EDI_FORM_SERVICE = (AppEdiFormService) ServiceFactory.getService(AppEdiFormService.class);


    @Override
    public void afterCreateNewData(EventObject e) {
        // The number comes from the code rule of the app file version entity and is set only on
        // new data, so later edits keep it.
        super.afterCreateNewData(e);
        // 按编码规则生成编号
        String codeRuleStr = CodeRuleService.generateNumber("soebs_appfileversion");
        this.getView().getModel().setValue("number", codeRuleStr);
    }

    /**
     * @Description 操作后事件
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String operateKey = args.getOperateKey();
        // Every other operation, and a failed plafiledo, leaves the form open with nothing
        // returned.
        if ("plafiledo".equals(operateKey) && args.getOperationResult().isSuccess()) {
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            String checkPerm = (String)formShowParameter.getCustomParam("check_perm");

            // The check runs only when the opener passed a non-empty check_perm parameter.
            if (StringUtils.isNotEmpty(checkPerm)) {
                // The parent is marked with form type 1 before the check, so the service sees that
                // value when it inspects the parent view.
                this.getView().getParentView().getFormShowParameter().setCustomParam("formtype", "1");
                String errorMsg = APP_EDI_FORM_SERVICE.checkPermission(operateKey, this.getView().getParentView());
                // On a non-empty error message the dialog stays open and nothing goes to the
                // parent.
                if (HRStringUtils.isNotEmpty(errorMsg)) {
                    this.getView().showErrorNotification(errorMsg);
                    return;
                }
            }

            // The parent receives exactly three keys (name, number, description), read from this
            // form's data entity; the view is then closed.
            Map<String,String> map = new HashMap<>(3);
            map.put("name",this.getView().getModel().getDataEntity().getString("name"));
            map.put("number",this.getView().getModel().getDataEntity().getString("number"));
            map.put("description",this.getView().getModel().getDataEntity().getString("description"));
            this.getView().returnDataToParent(map);
            this.getView().close();
        }
    }
}
