/*
 * Drives the cadre appointment parameter form. Before opening, it loads the stored configuration
 * record in view status, then shows and hides toolbar buttons as the user modifies, saves or
 * cancels. After a bind in view status, it warns when a selected hold position is disabled. When
 * the form is opened from the "soecadm_appremconf" parent, its close item closes that parent too.
 */
package kd.sihc.soebs.formplugin.web.config;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.domain.config.ParamConfigService;

/**
 * 参数配置
 *
 */
public final class ParamConfigPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Listens to the "tbmain" toolbar so that itemClick receives its close item.
        addItemClickListeners("tbmain");
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        BaseShowParameter baseShowParameter = (BaseShowParameter)evt.getFormShowParameter();
        /** 获取参数配置单 **/
        DynamicObject configDyn = ParamConfigService.getInstance().getConfigDyn();
        // With no stored record, the form opens with its default parameters, and neither view
        // status nor the caption is set here.
        if (Objects.nonNull(configDyn)) {
            baseShowParameter.setPkId(configDyn.getPkValue());
            baseShowParameter.setStatus(OperationStatus.VIEW);
            baseShowParameter.setCaption(
                ResManager.loadKDString("干部任免参数配置", "ParamConfigPlugin_0", "sihc-soebs-formplugin", new Object[0]));
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        if ("close".equals(evt.getOperationKey())) {
            String formId = getView().getFormShowParameter().getParentFormId();
            // For any other parent, the close item gets no extra handling from this plugin.
            if ("soecadm_appremconf".equals(formId)) {
                IFormView parentView = this.getView().getParentView();
                // Clearing the changed flag means the model no longer reports unsaved edits when
                // the parent view is closed.
                this.getModel().setDataChanged(false);
                parentView.close();
                // Sends the parent view's queued actions, including its close, to the client.
                this.getView().sendFormAction(parentView);
            }
        }
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        //标题名称显示为干部任免参数配置
        getView().setFormTitle(new LocaleString(ResManager.loadKDString("干部任免参数配置", "ParamConfigPlugin_06", "sihc_soebs_formplugin", new Object[0])));
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // 第一次进来保存按钮控制不显示
        getView().setVisible(false, new String[]{"bar_save"});
        // The disabled-position check runs only in view status, which preOpenForm sets when a
        // stored record exists.
        if (OperationStatus.VIEW.equals(getView().getFormShowParameter().getStatus())) {
            checkDisable();
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // Only these three operation keys change button visibility. Save returns to view status
        // and shows modify and close; modify shows save and cancel and hides modify and close;
        // cancel returns to view status and restores modify and close.
        if ("save".equals(afterDoOperationEventArgs.getOperateKey())) {
            //保存
            getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
            getView().setVisible(false, new String[]{"bar_save"});
            getView().setVisible(true, new String[]{"bar_modify"});
            getView().setVisible(true, new String[]{"bar_close"});
        } else if ("modify".equals(afterDoOperationEventArgs.getOperateKey())) {
            //修改
            getView().setVisible(true, new String[]{"bar_save"});
            getView().setVisible(false, new String[]{"bar_modify"});
            getView().setVisible(false, new String[]{"bar_close"});
            getView().setVisible(true, new String[]{"bar_cancel"});
        } else if ("cancel".equals(afterDoOperationEventArgs.getOperateKey())) {
            //取消
            getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
            //放弃修改需保存按钮置灰不可见
            getView().setVisible(false, new String[]{"bar_save"});
            getView().setVisible(true, new String[]{"bar_modify"});
            getView().setVisible(false, new String[]{"bar_cancel"});
            getView().setVisible(true, new String[]{"bar_close"});
            // Refresh reloads the stored data, so the edits that were cancelled are dropped from
            // the form.
            getView().invokeOperation("refresh");
        }
    }

    /**
     * 有设置的暂挂职位是禁用状态提示信息
     */
    private void checkDisable() {
        // Collects the labels of disabled positions. Both checks can add a label, so the message
        // may name one position or both.
        List tips = new ArrayList(8);
        DynamicObject moveposiDyn = (DynamicObject)getModel().getValue("moveposi");
        if (Objects.nonNull(moveposiDyn)) {
            // An "enable" value of "0" counts as disabled; any other value, or no selected
            // position, adds nothing.
            if (HRStringUtils.equals("0", moveposiDyn.getString("enable"))) {
                tips.add(
                    ResManager.loadKDString("\"调动暂挂职位\"", "ParamConfigPlugin_01", "sihc_soebs_formplugin", new Object[0]));
            }
        }
        DynamicObject dismissposiDyn = (DynamicObject)getModel().getValue("dismissposi");
        if (Objects.nonNull(dismissposiDyn)) {
            if (HRStringUtils.equals("0", dismissposiDyn.getString("enable"))) {
                tips.add(
                    ResManager.loadKDString("\"免职暂挂职位\"", "ParamConfigPlugin_03", "sihc_soebs_formplugin", new Object[0]));
            }
        }
        if (tips.size() > 0) {
            // If both positions are disabled, the two labels are joined with a comma and put into
            // the %s, giving one tip that names both. With no disabled position, no tip is shown.
            String result = String.format(
                ResManager.loadKDString("%s已被禁用，请修改。", "ParamConfigPlugin_05", "sihc_soebs_formplugin", new Object[0]),
                String.join(",", tips));
            getView().showTipNotification(result);
        }
    }
}
