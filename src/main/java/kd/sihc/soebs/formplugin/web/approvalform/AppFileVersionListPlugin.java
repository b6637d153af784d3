/*
 * Lists the archived versions of appointment and removal records for one person, and runs the
 * actions on them. setFilter narrows the list by the 'resource' custom parameter. For '0' it loads
 * the record passed as 'id' and shows rows with that person number and version type '2', newest
 * first; for '2' it filters by the 'outsider' parameter. beforeDoOperation turns delete into a
 * confirmation whose callback runs 'donothing_del', and it checks permissions through the form
 * service, with 'page_resource' rewriting 'resource' in the show parameter first. afterDoOperation
 * opens a preview form for print, or downloads export files after a license check, and each action
 * reads the current selected row.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.Person;
import kd.sihc.soebs.business.domain.appointeditor.AppEdiFormCheckLicenseHelper;
import kd.sihc.soebs.business.domain.appointeditor.AppointEdiFormHelper;
import kd.sihc.soebs.business.domain.appointeditor.AppointEditorHelper;
import kd.sihc.soebs.business.formservice.AppEdiFormService;
import kd.sihc.soebs.business.queryservice.AppEdiRecQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.approvalform.AppEdiFormConstants;
import kd.sihc.soebs.common.util.PageUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 拟任免干部文件版本列表插件
 */
public final class AppFileVersionListPlugin extends AbstractListPlugin implements AppEdiFormConstants {

    /**
     * Shared query service: it loads the record named by the 'id' parameter, and it reloads the
     * selected row by its primary key.
     */
    private static final AppEdiRecQueryService APP_EDI_REC_QUERY_SERVICE = (AppEdiRecQueryService) ServiceFactory.getService(AppEdiRecQueryService.class);

    @Override
    public void setFilter(final SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        // The 'id' parameter names an appointment record; the filter below is built from that
        // record's person number, not from the id itself.
        final Object id = this.getView().getFormShowParameter().getCustomParam("id");
        // 从拟任免人员存档页面跳转的
        final Object resource = this.getView().getFormShowParameter().getCustomParam("resource");
        // Only the resource values '0' and '2' add filters; any other value, including null,
        // leaves the platform's filters as they are.
        if ("0".equals(resource)) {
            if (!ObjectUtils.isEmpty(id) && !"0".equals(id.toString())) {
                final DynamicObject appEdiRec = APP_EDI_REC_QUERY_SERVICE.queryAppEdiRec(id);
                // Builds one combined filter: the same person number, version type '2' and, within
                // this branch, source '0'.
                final QFilter qFilter = new QFilter("personnum", "=",
                        appEdiRec.getString("personnum"));
                qFilter.and(new QFilter("datavertype", "=", "2"));
                if (!ObjectUtils.isEmpty(resource)) {
                    qFilter.and(new QFilter("resource", "=", String.valueOf(resource)));
                }
                // Existing filters are folded into the combined filter, except any whose property
                // mentions 'manageorg', so the organisation filter does not apply in this view.
                final List<QFilter> qFilters = setFilterEvent.getQFilters();
                if (CollectionUtils.isNotEmpty(qFilters)) {
                    for (final QFilter qFilter2 : qFilters) {
                        if (qFilter2 == null) {
                            continue;
                        }
                        final String property = qFilter2.getProperty();
                        if (property.contains("manageorg")) {
                            continue;
                        } else {
                            qFilter.and(qFilter2);
                        }
                    }
                }
                // Clears the list and puts back only the combined filter; without the clear, the
                // skipped 'manageorg' filters would still apply next to it.
                setFilterEvent.getQFilters().removeAll(setFilterEvent.getQFilters());
                setFilterEvent.getQFilters().add(qFilter);
                setFilterEvent.setOrderBy("createtime desc");
            } else {
                // With no usable id (null, empty or '0'), the condition 1 != 1 matches no row, so
                // the list shows empty instead of every version.
                setFilterEvent.getQFilters().add(new QFilter("1", "!=", Integer.valueOf(1)));
            }
        } else if ("2".equals(resource)) {
            // 外部的参数传递
            final Long outsider = (Long) this.getView().getFormShowParameter().getCustomParam("outsider");
            // An outsider value of 0 adds no filter, so only the platform's own filters apply.
            if (outsider != 0) {
                final QFilter filter = new QFilter("outsider", "=", outsider);
                filter.and(new QFilter("datavertype", "=", "2"));
                filter.and(new QFilter("resource", "=", "2"));
                setFilterEvent.getQFilters().add(filter);
                setFilterEvent.setOrderBy("createtime desc");
            }
        }
    }

    @Override
    public void afterBindData(final EventObject e) {
        super.afterBindData(e);
        // Marks the form type for later operations, and caches the show parameter so later server
        // calls on this page see the change.
        this.getView().getFormShowParameter().setCustomParam("cadreFileAppointFormType", "1");
        this.getView().cacheFormShowParameter();
    }

    /**
     * Form service that runs the permission checks and builds the preview form parameter.
     */
    private static final AppEdiFormService APP_EDI_FORM_SERVICE = (AppEdiFormService) ServiceFactory
        .getService(AppEdiFormService.class);

    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        final AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Refresh and 'donothing_del' run with no permission check; 'donothing_del' is the
        // operation the delete confirmation invokes, so it must not prompt again.
        if ("refresh".equals(operateKey)) {
            return;
        }
        if (HRStringUtils.equals("donothing_del", operateKey)) {
            return;
        }
        if ("donothing_delete".equals(operateKey)) {
            // The selected-row count fills the %s in the confirmation text; for example, 3
            // selected rows gives a message about deleting 3 bills.
            final int size = this.getSelectedRows().size();
            this.getView()
                .showConfirm(
                    ResManager.loadKDString("删除选中的%s张单据后将无法恢复，\r\n确定要删除该记录吗？",
                            "AppFileVersionListPlugin_0", "sihc-soebs-formplugin",
                            new Object[] { size }),
                    MessageBoxOptions.OKCancel, ConfirmTypes.Delete,
                    new ConfirmCallBackListener("donothing_delete", this));
            // Cancels this operation; the real delete happens only in confirmCallBack, after the
            // user clicks OK.
            args.setCancel(true);
            return;
        }
        // 权限校验
        final String resource = (String) this.getView().getFormShowParameter().getCustomParam("resource");
        final String pageResource = (String) this.getView().getFormShowParameter().getCustomParam("page_resource");
        // 人员视图传入页面资源
        if (StringUtils.isNotEmpty(pageResource)) {
            //干部任免登记下传入1
            operateKey = handlePageResourcePermCheck(pageResource, operateKey, args);
        }
        // Uses the resource value read before handlePageResourcePermCheck rewrote it in the show
        // parameter.
        if (HRStringUtils.equals(resource, "2")) {
            handleExternalUserPermCheck(operateKey, args);
        }
    }

    private void handleExternalUserPermCheck(final String operateKey, final BeforeDoOperationEventArgs args) {
        // Exports from the external source need the 'query' permission as well as the export
        // permission checked below; each failed check shows its own notification and cancels.
        if(HRStringUtils.equals("verlistexportlrmx", operateKey) || HRStringUtils.equals("verlistexportword", operateKey)){
            String errorMsg = APP_EDI_FORM_SERVICE.checkPermission("query", this.getView());
            if (HRStringUtils.isNotEmpty(errorMsg)) {
                this.getView().showErrorNotification(errorMsg);
                args.setCancel(true);
            }
        }

        String errorMsg = APP_EDI_FORM_SERVICE.checkPermission(operateKey, this.getView());
        if (HRStringUtils.isNotEmpty(errorMsg)) {
            this.getView().showErrorNotification(errorMsg);
            args.setCancel(true);
        }
    }

    private String handlePageResourcePermCheck(final String pageResource, final String operateKey,
                                               final BeforeDoOperationEventArgs args) {
        String operateKeyRet = operateKey;
        if (StringUtils.isNotEmpty(pageResource)) {
            // Under '1', the show parameter's resource becomes '0' so the service checks archive
            // permissions, and both version-export keys map to 'exportlrmx'; for example,
            // 'verlistexportword' is checked as 'exportlrmx'.
            if ("1".equals(pageResource)) {
                //干部任免登记下设置拟任免人员存档权限
                this.getView().getFormShowParameter().setCustomParam("resource", "0");
                if ("verlistexportlrmx".equals(operateKeyRet) || "verlistexportword".equals(operateKeyRet))  {
                    operateKeyRet = "exportlrmx";
                }
            } else {
                //任免名册下设置干部任免登记权限
                this.getView().getFormShowParameter().setCustomParam("resource", null);
            }
            // Runs after the resource change and with the possibly renamed key, because the
            // service reads the view's parameters.
            String errorMsg = APP_EDI_FORM_SERVICE.checkPermission(operateKeyRet, this.getView());
            if (HRStringUtils.isNotEmpty(errorMsg)) {
                this.getView().showErrorNotification(errorMsg);
                args.setCancel(true);
            }
        }
        return operateKeyRet;
    }

    /**
     * Handles the confirmation raised for 'donothing_delete'. Only a Yes result deletes, by
     * invoking 'donothing_del', then shows success and refreshes; a failed result shows nothing
     * here.
     */
    public void confirmCallBack(final MessageBoxClosedEvent messageBoxClosedEvent) {
        final String callBackId = messageBoxClosedEvent.getCallBackId();
        if (callBackId.equals("donothing_delete")
                && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            final OperationResult result = this.getView().invokeOperation("donothing_del");
            if (result.isSuccess()) {
                this.getView().showSuccessNotification(ResManager.loadKDString("删除成功。",
                        "AppFileVersionListPlugin_1", "sihc-soebs-formplugin", new Object[0]));
                this.getView().invokeOperation("refresh");
            }
        }
    }

    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        final AbstractOperate abstractOperate = (AbstractOperate) args.getSource();
        final String operateKey = args.getOperateKey();
        final OperationResult operationResult = args.getOperationResult();
        // Each branch acts only after the operation itself has succeeded, and each works on the
        // single current selected row.
        if ("print".equals(operateKey) && operationResult.isSuccess()) {
            final DynamicObject appEditRecordDyn = this.getSelectedRowDynamicObject();
            final String name = appEditRecordDyn.getString("username");

            final CloseCallBack preCloseCallBack = new CloseCallBack(this, operateKey);
            final Map<String, Object> preMap = new HashMap<>(1);
            // Passes the whole selected record, serialized to Base64, to the preview form,
            // together with the fileId, resource and formId this list was opened with.
            preMap.put("param_dynobjflag",
                SerializationUtils.serializeToBase64(appEditRecordDyn));
            preMap.put("fileId", this.getView().getFormShowParameter().getCustomParam("fileId"));
            preMap.put("resource", this.getView().getFormShowParameter().getCustomParam("resource"));
            preMap.put("formId",
                this.getView().getFormShowParameter().getCustomParam("formId"));
            final FormShowParameter preFormShow = APP_EDI_FORM_SERVICE
                .showFormParamPage("soebs_preappediform", preCloseCallBack, preMap);
            preFormShow.setCaption(String.format(
                ResManager.loadKDString("预览存档版本", "AppFileVersionListPlugin_2", "sihc-soebs-formplugin",
                    new Object[0]), name));
            // The page id is built from the record id, the app, this print form's key and the root
            // page, so previewing the same record targets the same page.
            preFormShow
                .setPageId(
                    PageUtils.getPageId(appEditRecordDyn.getString("id"), "soebs",
                        "soebs_appfileverprint",
                        this.getView().getFormShowParameter().getRootPageId()));
            // 表单预览跳转使用1
            preFormShow.setCustomParam("resourceType", "1");
            preFormShow.setCustomParam("cadreFileAppointFormType", "1");
            preFormShow.setCustomParam("formtype", "1");
            this.getView().showForm(preFormShow);
        } else  if ("verlistexportlrmx".equals(operateKey) && operationResult.isSuccess()) {
            DynamicObject appEdiRecordDyn = getSelectedRowDynamicObject();
            // A failed license check stops the export before any file is built.
            boolean checkResult = AppEdiFormCheckLicenseHelper.doCheckLicense(getView(),
                    new DynamicObject[] {appEdiRecordDyn},
                    abstractOperate.getOperateName().getLocaleValue());
            if(!checkResult){
                return;
            }
            // Turns the record into a Person list with type '2' for the LRMX export; the Word
            // branch below uses '3'.
            List<Person> personList = AppointEdiFormHelper.genPersonObjectByDyn(Collections.singletonList(appEdiRecordDyn), "2");
            String downLoadUrl = AppointEditorHelper.appointEditorUrl(personList);
            // Downloads only when the helper returned a non-empty address.
            if(HRStringUtils.isNotEmpty(downLoadUrl)){
                this.getView().download(downLoadUrl);
            }
        } else if ("verlistexportword".equals(operateKey) && operationResult.isSuccess()) {
            DynamicObject appEdiRecordDyn = getSelectedRowDynamicObject();

            boolean checkResult = AppEdiFormCheckLicenseHelper.doCheckLicense(getView(),
                    new DynamicObject[] {appEdiRecordDyn},
                    abstractOperate.getOperateName().getLocaleValue());
            if(!checkResult){
                return;
            }
            List<Person> personList = AppointEdiFormHelper.genPersonObjectByDyn(Collections.singletonList(appEdiRecordDyn), "3");
            String wordUrl = AppointEditorHelper.appointEditorWordUrl(personList);
            if(HRStringUtils.isNotEmpty(wordUrl)){
                this.getView().download(wordUrl);
            }
        }
    }

    /**
     * Reloads the full record for the list's current selected row by its primary key, so callers
     * get every field rather than only the list row's columns.
     */
    private DynamicObject getSelectedRowDynamicObject() {
        final ListSelectedRow currentSelectedRowInfo = ((IListView) this.getView()).getCurrentSelectedRowInfo();
        final Object pkId = currentSelectedRowInfo.getPrimaryKeyValue();

        return APP_EDI_REC_QUERY_SERVICE.queryAppEdiRec(pkId);
    }

}
