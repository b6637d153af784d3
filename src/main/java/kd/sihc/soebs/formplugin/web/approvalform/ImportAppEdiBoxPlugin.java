/*
 * Runs a dialog that imports one uploaded lrmx file for a cadre, named as name_number, and passes
 * the file's attachment data back to the page that opened it. Before each operation, the service's
 * import permission check can cancel it. After the confirm button, afterDoOperation checks the
 * file name, looks up the cadre and the cadre file permission, and then either returns the
 * attachment at once or opens the import confirmation form. closedCallBack takes that form's
 * answer and rereads the same first attachment. It then either returns the attachment or first
 * saves a version of the existing record inside a new transaction.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sihc.soebs.business.domain.appointeditor.AppointEditorHelper;
import kd.sihc.soebs.business.domain.approvalform.AppEdiFormDomainService;
import kd.sihc.soebs.business.formservice.AppEdiFormService;
import kd.sihc.soebs.business.queryservice.AppEdiRecQueryService;
import kd.sihc.soebs.business.queryservice.CadreFileQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.approvalform.AppEdiFormConstants;

/**
 * 任免流程审批表-导入功能
 */
public final class ImportAppEdiBoxPlugin extends HRDynamicFormBasePlugin implements AppEdiFormConstants,
    UploadListener {

    /**
     * The services are held in static fields, so all instances of the plugin share them.
     */
    private static final CadreFileQueryService CADRE_FILE_QUERY_SERVICE = ServiceFactory.getService(CadreFileQueryService.class);
    private static final AppEdiRecQueryService APP_EDI_REC_QUERY_SERVICE = ServiceFactory.getService(AppEdiRecQueryService.class);
    private static final AppEdiFormDomainService APP_EDI_FORM_DOMAIN_SERVICE = ServiceFactory.getService(AppEdiFormDomainService.class);

    private static final Log LOG = LogFactory.getLog(AppEdiFormListPlugin.class);

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // The same panel key is read again in afterDoOperation and closedCallBack, so both act on
        // what was uploaded to this panel.
        AttachmentPanel attachmentPanel = (AttachmentPanel) getView().getControl("attachmentpanelap");
        attachmentPanel.addUploadListener(this);
    }

    private static final AppEdiFormService APP_EDI_FORM_SERVICE =
        ServiceFactory.getService(AppEdiFormService.class);

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // A non-empty message from the service means import is not allowed; the message is shown
        // and the operation is cancelled before it runs.
        String errorMsg = APP_EDI_FORM_SERVICE.checkPermission("import", this.getView());
        if (HRStringUtils.isNotEmpty(errorMsg)) {
            this.getView().showErrorNotification(errorMsg);
            args.setCancel(true);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        try {
            // Only the confirm button starts the import; any other operation key leaves the
            // handler with no effect.
            if (!"btn_enter".equals(args.getOperateKey())) {
                return;
            }
            // 获取人员工号和姓名
            AttachmentPanel panel = (AttachmentPanel) getControl("attachmentpanelap");
            List<Map<String, Object>> attachmentDataList = panel.getAttachmentData();
            LOG.info("ImportAppEdiBoxPlugin.afterDoOperation attachmentDataList:{}", attachmentDataList);

            // 空校验
            if (!CollectionUtils.isNotEmpty(attachmentDataList)) {
                return;
            }
            // 获取文件信息
            Map<String, Object> attachMap = attachmentDataList.get(0);
            Object fileName = attachMap.get("name");
            // 空校验
            if (ObjectUtils.isEmpty(fileName)) {
                this.getView()
                    .showTipNotification(ResManager.loadKDString("文件名应为：姓名_工号，如：张三_0001。",
                        "ImportAppEdiBoxPlugin_0",
                        "sihc-soebs-formplugin", new Object[0]));
                return;
            }

            // 文件后缀名获取
            String name = String.valueOf(fileName);
            // The extension is the text after the last dot, and the comparison is case-sensitive,
            // so Name_0001.LRMX is rejected; a name with no dot is taken whole as its extension.
            String extensionName = name.substring(name.lastIndexOf('.') + 1);
            // 只支持lrmx格式
            if (!"lrmx".equals(extensionName)) {
                this.getView()
                    .showTipNotification(ResManager.loadKDString("仅支持lrmx格式的文件导入。",
                        "ImportAppEdiBoxPlugin_6",
                        "sihc-soebs-formplugin", new Object[0]));
                return;
            }

            // 校验文件名称格式
            boolean contains = ((String)fileName).contains("_");
            if (!contains) {
                this.getView()
                    .showTipNotification(ResManager.loadKDString("文件名应为：姓名_工号，如：张三_0001。",
                        "ImportAppEdiBoxPlugin_0",
                        "sihc-soebs-formplugin", new Object[0]));
                return;
            }

            // 获取文件名中的姓名、工号输出为数组
            String fileNameStr = (String)fileName;
            // For Name_0001.lrmx the extension is stripped to Name_0001, which splits into [Name,
            // 0001], so index 0 is the name and index 1 the employee number; extra parts, as in
            // A_B_C.lrmx, are ignored, and Name_.lrmx gives one part because split drops trailing
            // empty strings, so it is rejected.
            String[] fileNameArr = this.removeExtension(fileNameStr).split("_");
            if (fileNameArr.length < 2) {
                this.getView()
                    .showTipNotification(ResManager.loadKDString("文件名应为：姓名_工号，如：张三_0001。",
                        "ImportAppEdiBoxPlugin_0",
                        "sihc-soebs-formplugin", new Object[0]));
                return;
            }

            // 按姓名工号查询人员信息，判断是否存在此人
            DynamicObject[] cadres = CADRE_FILE_QUERY_SERVICE.getCadreByNumberAndName(fileNameArr[1], fileNameArr[0]);
            if (HRArrayUtils.isEmpty(cadres)) {
                this.getView().showTipNotification(ResManager.loadKDString("没有找到对应的人员。",
                        "ImportAppEdiBoxPlugin_1",
                        "sihc-soebs-formplugin", new Object[0]));
                return;
            }

            // 按姓名工号查询人员信息，干部档案权限控制
            DynamicObject[] perCadres = CADRE_FILE_QUERY_SERVICE.getPerCadre(fileNameArr[1], fileNameArr[0],
                this.getView().getFormShowParameter().getCheckRightAppId());
            if (HRArrayUtils.isEmpty(perCadres)) {
                this.getView().showTipNotification(ResManager.loadKDString("您没有“%1$s_%2$s”关联的干部档案权限，无法导入更新干部任免审批表。",
                        "ImportAppEdiBoxPlugin_5",
                        "sihc-soebs-formplugin", new Object[]{fileNameArr[0], fileNameArr[1]}));
                return;
            }

            QFilter filter = new QFilter("person.number", "=", fileNameArr[1]);
            filter.and(new QFilter("person.name", "=", fileNameArr[0]));
            // 查询此人的任免审批表记录
            DynamicObject[] appEdiRecordArr = APP_EDI_REC_QUERY_SERVICE.queryAppEdiRec(fileNameArr[0], fileNameArr[1],
                    "2", "0");
            if (HRArrayUtils.isNotEmpty(appEdiRecordArr)) {
                // The parsed number and name are added to the attachment map, so the parent
                // receives them with the file data.
                attachMap.put("personnum", fileNameArr[1]);
                attachMap.put("username", fileNameArr[0]);
                // 将文件信息返回父页面
                this.getView().returnDataToParent(attachMap);
                // The success tip is shown on the parent view because this dialog closes right
                // after.
                this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("导入成功。",
                        "ImportAppEdiBoxPlugin_3",
                        "sihc-soebs-formplugin", new Object[0]));
                this.getView().close();
                return;
            }
            // 已有记录时弹出导入确认框
            DynamicObject[] appEdiRecord =
                APP_EDI_REC_QUERY_SERVICE.queryAppEdiRec(fileNameArr[0], fileNameArr[1], "1", "0");
            if (HRArrayUtils.isNotEmpty(appEdiRecord)) {
                // The modal confirmation receives the prepared text as custom parameter
                // confirmtip, and its answer comes back through closedCallBack under the action id
                // closecallback_importconfirm.
                FormShowParameter parameter = new FormShowParameter();
                parameter.setFormId("soebs_importconfirm");
                parameter.getOpenStyle().setShowType(ShowType.Modal);
                String confirmTip = ResManager.loadKDString("“%1$s %2$s”已匹配到干部档案关联的干部任免审批表，导入成功后会自动更新干部任免审批表信息，请选择要执行的操作？",
                        "ImportAppEdiBoxPlugin_2",
                        "sihc-soebs-formplugin", new Object[]{fileNameArr[0], fileNameArr[1]});
                parameter.setCustomParam("confirmtip", confirmTip);
                parameter.setCloseCallBack(new CloseCallBack(this, "closecallback_importconfirm"));
                this.getView().showForm(parameter);
            } else {
                // When neither query finds a record, the file is returned just as in the first
                // branch.
                attachMap.put("personnum", fileNameArr[1]);
                attachMap.put("username", fileNameArr[0]);
                // 将文件信息返回父页面
                this.getView().returnDataToParent(attachMap);
                this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("导入成功。",
                        "ImportAppEdiBoxPlugin_3",
                        "sihc-soebs-formplugin", new Object[0]));
                this.getView().close();
            }
        } catch (Exception ex) {
            LOG.error("ImportAppEdiBoxPlugin.afterDoOperation.exception.error:", ex);
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        try {
            // Only the import confirmation's callback is handled; other closed forms are ignored.
            if (!"closecallback_importconfirm".equals(evt.getActionId())) {
                return;
            }
            // 获取人员工号和姓名
            AttachmentPanel panel = (AttachmentPanel) getControl("attachmentpanelap");
            List<Map<String, Object>> attachmentDataList = panel.getAttachmentData();
            LOG.info("ImportAppEdiBoxPlugin.closedCallBack attachmentDataList:{}", attachmentDataList);
            // 获取文件信息
            Map<String, Object> attachMap = attachmentDataList.get(0);
            Object fileName = attachMap.get("name");
            // 获取文件姓名工号
            String fileNameStr = (String)fileName;
            String[] fileNameArr = this.removeExtension(fileNameStr).split("_");

            // A null return means the confirmation closed without a choice, so nothing is imported
            // and this dialog stays open.
            if (evt.getReturnData() != null) {
                Map<String, String> returnData = (Map<String, String>)evt.getReturnData();
                // btn_import returns the file without saving a version.
                if ("btn_import".equals(returnData.get("operateKey"))) {
                    attachMap.put("personnum", fileNameArr[1]);
                    attachMap.put("username", fileNameArr[0]);
                    // 将文件信息返回父页面
                    this.getView().returnDataToParent(attachMap);
                    this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("导入成功。",
                            "ImportAppEdiBoxPlugin_3",
                            "sihc-soebs-formplugin", new Object[0]));
                    this.getView().close();
                } else if ("btn_saveandimport".equals(returnData.get("operateKey"))) {
                    // Saving the version and returning the file run in a new transaction; any
                    // exception marks it for rollback before being rethrown, and the outer catch
                    // logs it and wraps it as RuntimeException.
                    try (TXHandle saveAndImportHandle = TX.requiresNew("saveAndImportHandle")) {
                        try {
                            // 查询人员任免审批表记录
                            DynamicObject[] appEdiRecordArr = APP_EDI_REC_QUERY_SERVICE.queryAppEdiRec(fileNameArr[0],
                                    fileNameArr[1], "1", "0");
                            if (HRArrayUtils.isNotEmpty(appEdiRecordArr)) {
                                // 设置人员信息
                                AppointEditorHelper.setPersonInfoToDO(appEdiRecordArr);
                                // 保存版本
                                APP_EDI_FORM_DOMAIN_SERVICE.saveAppEdiPalFileVerForm(appEdiRecordArr[0],
                                        returnData.get("name"), returnData.get("number"),
                                        returnData.get("description"));
                            }
                            attachMap.put("personnum", fileNameArr[1]);
                            attachMap.put("username", fileNameArr[0]);
                            // 将文件信息返回父页面
                            this.getView().returnDataToParent(attachMap);
                            this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("保存版本并导入成功。",
                                    "ImportAppEdiBoxPlugin_4",
                                    "sihc-soebs-formplugin", new Object[0]));
                            this.getView().close();
                        } catch (Exception exception) {
                            saveAndImportHandle.markRollback();
                            throw exception;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            LOG.error("ImportAppEdiBoxPlugin.closedCallBack.exception.error:", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Cuts at the last dot, so Name_0001.lrmx gives Name_0001 and a name with no dot is returned
     * unchanged.
     */
    public String removeExtension(String filename) {
        int lastIndex = filename.lastIndexOf('.');
        if (lastIndex != -1) {
            return filename.substring(0, lastIndex);
        } else {
            return filename;
        }
    }
}
