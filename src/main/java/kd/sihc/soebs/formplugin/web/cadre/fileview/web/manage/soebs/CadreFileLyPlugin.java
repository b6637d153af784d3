/*
 * Runs the cadre file edit page that confirms changes. It skips the change prompt, hides the title
 * panel, and on confirmchange either stamps the change time on an edited record or cancels when
 * nothing was edited and reports success.
 */
package kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage.soebs;

import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public final class CadreFileLyPlugin extends HRDynamicFormBasePlugin {
    @Override
    public void initialize() {
        super.initialize();
        // 跳过数据变更提示
        getPageCache().put("skipChangeTips", "true");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.getView().setVisible(Boolean.FALSE, "titleapanel");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // The dirty properties are read before any value is set below, so the stamp on bsed does
        // not count as an edit.
        List<IDataEntityProperty> iDataEntityProperties = dataEntity.getDataEntityState().GetDirtyProperties();
        if (formOperate.getOperateKey().equals("confirmchange")) {
            if (iDataEntityProperties.size() > 0) {
                // Stamps the current time on bsed and clears the from-database flag before the
                // operation continues.
                this.getModel().setValue("bsed", new Date());
                this.getModel().getDataEntity().getDataEntityState().setFromDatabase(false);
            } else {
                // With no dirty property, the save is cancelled and the view switches to view
                // mode, yet a success notice still appears.
                args.setCancel(true);
                this.getView().setStatus(OperationStatus.VIEW);
                this.getView().showSuccessNotification(
                        ResManager.loadKDString("保存成功。", "CadreFileLyPlugin_0", "sihc-soebs-formplugin", new Object[0]));
            }
        }
    }

}
