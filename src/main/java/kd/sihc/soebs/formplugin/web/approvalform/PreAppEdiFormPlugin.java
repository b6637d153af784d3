/*
 * Preview form for one approval-form record that also offers two download operations. The record
 * arrives as a Base64-serialized DynamicObject in custom param "param_dynobjflag" and is
 * deserialized again in each handler that needs it. On bind, it is turned into a Person list with
 * mode "1" and shown through soebs_appedirecord inside the "previewflex" container. Before either
 * download operation, permission is checked in one of two ways depending on whether the parent is
 * the appointing form. After a successful operation, a license check runs unless the "resource"
 * param is "1", then a document link built with mode "2" or "3" is downloaded.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import com.alibaba.fastjson.JSON;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.Person;
import kd.sihc.soebs.business.domain.appointeditor.AppEdiFormCheckLicenseHelper;
import kd.sihc.soebs.business.domain.appointeditor.AppointEdiFormHelper;
import kd.sihc.soebs.business.domain.appointeditor.AppointEditorHelper;
import kd.sihc.soebs.business.formservice.AppEdiFormService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.approvalform.AppEdiFormConstants;

public final class PreAppEdiFormPlugin extends AbstractFormPlugin implements AppEdiFormConstants {

    private static final AppEdiFormService APP_EDI_FORM_SERVICE = (AppEdiFormService) ServiceFactory
            .getService(AppEdiFormService.class);

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();

        // The serialized record is the only data source; this form has no model data of its own to
        // preview.
        String dynStr = (String) formShowParameter.getCustomParam("param_dynobjflag");

        DynamicObject dataEntity = (DynamicObject) SerializationUtils.deSerializeFromBase64(dynStr);
        // Mode "1" builds the persons for on-screen preview; the download handlers use "2" and
        // "3".
        List<Person> personList = AppointEdiFormHelper.genPersonObjectByDyn(Collections.singletonList(dataEntity), "1");

        // The record page is embedded in this form's "previewflex" container instead of opening a
        // new window, with the persons passed as JSON.
        BaseShowParameter pageFormShowParameter = new BaseShowParameter();
        pageFormShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        pageFormShowParameter.getOpenStyle().setTargetKey("previewflex");
        pageFormShowParameter.setFormId("soebs_appedirecord");
        pageFormShowParameter.setCustomParam("personList", JSON.toJSONString(personList));
        this.getView().showForm(pageFormShowParameter);

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // 判断父页面是否为任免表
        String appointingFormParam = (String) this.getView().getParentView().getFormShowParameter()
                .getCustomParam("formId");
        boolean isAppointingForm = "soebs_appediformview".equals(appointingFormParam);

        if (HRStringUtils.equals("donothing_approval", operateKey)
                || HRStringUtils.equals("donothing_approvaldoc", operateKey)) {
            // A resourceType of "1" skips setting the parent's formtype and also suppresses the
            // permission error below.
            String resourceType = (String) this.getView().getFormShowParameter().getCustomParam("resourceType");
            if (!HRStringUtils.equals("1", resourceType)) {
                this.getView().getParentView().getFormShowParameter().setCustomParam("formtype", "1");
            }
            String errorMsg;

            // From the appointing form, the check uses the operation, the parent record's id and
            // this form's rights app id; otherwise it is checked against the parent view.
            if (isAppointingForm) {
                FormOperate formOperate = (FormOperate) args.getSource();
                long pkId = this.getView().getParentView().getModel().getDataEntity().getLong("id");
                errorMsg = APP_EDI_FORM_SERVICE.checkPermission(formOperate, operateKey, pkId,
                        this.getView().getFormShowParameter().getCheckRightAppId());
            }
            else {
                errorMsg = APP_EDI_FORM_SERVICE.checkPermission(operateKey, this.getView().getParentView());
            }
            // The operation is cancelled only when an error exists and resourceType is not "1".
            if (HRStringUtils.isNotEmpty(errorMsg) && !HRStringUtils.equals("1", resourceType)) {
                this.getView().showErrorNotification(errorMsg);
                // 取消操作
                args.setCancel(true);
            }
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);

        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String dynStr = (String) formShowParameter.getCustomParam("param_dynobjflag");
        DynamicObject dataEntity = (DynamicObject) SerializationUtils.deSerializeFromBase64(dynStr);

        // This handler reads "resource", a different key from the "resourceType" read before the
        // operation.
        String resource = (String) formShowParameter.getCustomParam("resource");

        AbstractOperate operate = (AbstractOperate) afterDoOperationEventArgs.getSource();
        if (operationResult.isSuccess()) {
            if (HRStringUtils.equals(operateKey, "donothing_approval")) {
                // The license check is skipped when resource is "1"; a failed check ends the
                // handler without downloading.
                if (!HRStringUtils.equals(resource, "1")
                        && !AppEdiFormCheckLicenseHelper.doCheckLicense(this.getView(), new DynamicObject[] {dataEntity},
                                operate.getOperateName().getLocaleValue())) {
                    return;
                }
                List<Person> personList = AppointEdiFormHelper
                        .genPersonObjectByDyn(Collections.singletonList(dataEntity), "2");

                // Mode "2" persons are turned into a download URL that the view fetches directly.
                String downLoadUrl = AppointEditorHelper.appointEditorUrl(personList);
                this.getView().download(downLoadUrl);

            }
            if (HRStringUtils.equals(operateKey, "donothing_approvaldoc")) {
                if (!HRStringUtils.equals(resource, "1")
                        && !AppEdiFormCheckLicenseHelper.doCheckLicense(this.getView(), new DynamicObject[] {dataEntity},
                                operate.getOperateName().getLocaleValue())) {
                    return;
                }
                // Mode "3" persons feed the Word document generator.
                List<Person> personList = AppointEdiFormHelper
                        .genPersonObjectByDyn(Collections.singletonList(dataEntity), "3");

                String wordUrl = AppointEditorHelper.appointEditorWordUrl(personList);
                // An empty URL means Word generation failed, so a tip is shown instead of a
                // download.
                if (HRStringUtils.isNotEmpty(wordUrl)) {
                    this.getView().download(wordUrl);
                }
                else {
                    this.getView().showTipNotification("Word生成失败，如需下载Word文件，请联系管理员。");
                }
            }
        }
    }
}
