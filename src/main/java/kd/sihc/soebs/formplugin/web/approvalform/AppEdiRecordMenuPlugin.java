/*
 * Drives a tab container that shows one of three approval-form lists, chosen by the selected tab.
 * On binding, it activates either the tab named by the flow parameter or the appointed tab. Each
 * activation leads to tabSelected and then showTabForm. That method puts a blank page into the
 * tab, checks the user's query permission for the matching entity, and on success shows the list
 * in the same tab. Closing any embedded list closes this whole view through the close callback.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import java.util.EventObject;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * @description: 干部档案审批表 选项卡
 */
public final class AppEdiRecordMenuPlugin extends HRDynamicFormBasePlugin implements TabSelectListener {

    @Override
    public void registerListener(EventObject e) {
        // The listener must be registered here so that tab activations, including the one made in
        // afterBindData, reach tabSelected.
        Tab tab = this.getControl("tabap");
        tab.addTabSelectListener(this);
    }

    @Override
    public void tabSelected(TabSelectEvent evt) {
        String tabKey = evt.getTabKey();
        showTabForm(tabKey);
    }

    @Override
    public void afterBindData(EventObject e){
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String flowTabName  = (String)customParams.get("flow_cusparam");
        Tab tabAp = this.getView().getControl("tabap");
        // A non-empty flow_cusparam must be a tab key of tabap; otherwise the appointed tab opens
        // by default.
        if(HRStringUtils.isNotEmpty(flowTabName)){
            tabAp.activeTab(flowTabName);
        } else {
            tabAp.activeTab("appointedtab");
        }


    }

    private void showTabForm(String tabKey) {
        // The blank page goes into the tab before the permission check, so a refused check leaves
        // the tab showing it instead of any earlier content. A key matching none of the three
        // branches below also ends with only the blank page.
        FormShowParameter formShowParameter = getBlankPage(tabKey);
        this.getView().showForm(formShowParameter);
        String checkRightAppId = this.getView().getFormShowParameter().getCheckRightAppId();

        if ("appointedtab".equals(tabKey)) {
            // Each branch checks the current user, in the app from the show parameter, against its
            // own entity with the same permission item. On refusal it shows a notification and
            // opens no list.
            boolean isPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), checkRightAppId, "soebs_appediform", "47150e89000000ac");
            if(!isPerm) {
                this.getView().showErrorNotification(ResManager.loadKDString("无“干部档案审批表”的“查询”权限，请联系管理员。", "AppEdiRecordMenuPlugin_0", "sihc-soebs-formplugin", new Object[0]));
                return;
            }
            ListShowParameter appEdiFormParam = getListShowParameter(tabKey, "soebs_appediform");
            appEdiFormParam.setCustomParam("resource", "0");
            // The list is built for the approval-form entity but opened through the management-org
            // tree list form. The original entity stays in the formId custom parameter, and
            // resource 0 tells the opened form which tab started it.
            appEdiFormParam.setFormId("soebs_mngorgtreelist");
            this.getView().showForm(appEdiFormParam);
        }
        if ("appointingtab".equals(tabKey)) {
            boolean isPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), checkRightAppId, "soebs_appediformview", "47150e89000000ac");
            if(!isPerm) {
                this.getView().showErrorNotification(ResManager.loadKDString("无“任免流程审批表”的“查询”权限，请联系管理员。", "AppEdiRecordMenuPlugin_1", "sihc-soebs-formplugin", new Object[0]));
                return;
            }
            ListShowParameter appEdiFormParam = getListShowParameter(tabKey, "soebs_appediformview");
            // Resource 1 marks the appointment-process list and resource 2 the outsider list; both
            // keep their own form id.
            appEdiFormParam.setCustomParam("resource", "1");
            this.getView().showForm(appEdiFormParam);
        }
        if ("extpersontab".equals(tabKey)) {
            boolean isPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), checkRightAppId, "soebs_outerappediform", "47150e89000000ac");
            if(!isPerm) {
                this.getView().showErrorNotification(ResManager.loadKDString("无“外部人员审批表”的“查询”权限，请联系管理员。", "AppEdiRecordMenuPlugin_2", "sihc-soebs-formplugin", new Object[0]));
                return;
            }
            ListShowParameter appEdiFormParam = getListShowParameter(tabKey, "soebs_outerappediform");
            appEdiFormParam.setCustomParam("resource", "2");
            this.getView().showForm(appEdiFormParam);
        }

    }

    /**
     * Builds a list shown inside the tab whose key equals the tab key, with a close callback
     * tagged by that key.
     */
    private ListShowParameter getListShowParameter(String tabKey, String formId) {
        // formid
        ListShowParameter appEdiFormParam = ShowFormHelper.createShowListForm(formId, true, 0, false);
        // 在tab
        appEdiFormParam.getOpenStyle().setTargetKey(tabKey);
        // 目标方式
        appEdiFormParam.getOpenStyle().setShowType(ShowType.InContainer);
        // 关闭回调
        appEdiFormParam.setCloseCallBack(new CloseCallBack(this, tabKey));
        // Records the entity id as a custom parameter, so it stays readable after a caller
        // replaces the form id.
        appEdiFormParam.setCustomParam("formId", formId);
        return appEdiFormParam;
    }

    private FormShowParameter getBlankPage(String taKey) {
        // form id
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("soebs_blankpage");
        // 目标方式
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(taKey);
        return showParameter;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Ignores which tab's list closed and simply closes this whole view.
        this.getView().close();
    }
}
