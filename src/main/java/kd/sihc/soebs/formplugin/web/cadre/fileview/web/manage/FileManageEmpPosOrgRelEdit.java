/*
 * Edit-form plugin that ties an employee's position to the chosen administrative org. A before-F7
 * listener on "position" limits the position lookup to the selected "adminorg". Changing
 * "adminorg" clears "position" and "job" when the position belongs to a different org. After a
 * successful "save" whose result carries "existCovered", a parent list view is refreshed. A form
 * opened with the custom parameter entity "soebs_cadrefile" is switched to view status.
 */
package kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage;

import java.util.EventObject;
import java.util.Optional;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public final class FileManageEmpPosOrgRelEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit positionEdit = this.getControl("position");
        // Forms without a position control get no listener, and their lookup stays unfiltered.
        if (positionEdit != null) {
            positionEdit.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String propertyName = beforeF7SelectEvent.getProperty().getName();
        if (HRStringUtils.equals(propertyName, "position")) {
            DynamicObject adminOrgDy = this.getModel().getDataEntity().getDynamicObject("adminorg");
            // With no org chosen, no filter is added and every position is offered.
            Optional.ofNullable(adminOrgDy).ifPresent(dy -> {
                beforeF7SelectEvent.getCustomQFilters().add(new QFilter("adminorg", "in", dy.getPkValue()));
            });
        }
    }

    /**
     * 变更管理组织，若与岗位的管理组织不一致则清空岗位和职位
     *
     * @param e PropertyChangedArgs
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propertyName = e.getProperty().getName();
        if (HRStringUtils.equals(propertyName, "adminorg")) {
            DynamicObject dataEntity = this.getModel().getDataEntity();
            long adminOrgId = dataEntity.getLong("adminorg.id");
            // 获取选中的岗位管理组织id
            long positionId = dataEntity.getLong("position.adminorg.id");
            if (adminOrgId == positionId) {
                return;
            }
            this.getModel().setValue("position", null);
            // The job is cleared along with the position, so no job stays attached to a position
            // that was removed.
            this.getModel().setValue("job", null);
        }
    }

    /**
     * 处理 覆盖 操作
     * @param afterDoOperationEventArgs 操作后事件参数
     */
    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        if (operationResult != null && operationResult.isSuccess()) {
            // Only the presence of the "existCovered" key is checked, not its value, and only for
            // the "save" operation.
            if (operationResult.getCustomData().containsKey("existCovered")
                    && HRStringUtils.equals(afterDoOperationEventArgs.getOperateKey(), "save")) {
                // 如果现存覆盖
                // 刷新父列表
                Optional.ofNullable(this.getView().getParentView()).filter(parentView ->
                        parentView instanceof IListView).ifPresent(parentView ->
                        parentView.invokeOperation("refresh"));
            }
        }
    }

    /**
     * 在编辑页面根据传递过来的参数控制编辑态
     * @param e 事件参数
     */
    @Override
    public void afterBindData(final EventObject e) {
        super.afterBindData(e);
        String entity = (String) this.getView().getFormShowParameter().getCustomParam("entity");
        // 如果实体值是soebs_cadrefile，则设为查看状态
        if (HRStringUtils.equals(entity, "soebs_cadrefile")) {
            // Opening from the cadre file entity switches the form to view-only status after
            // binding, whatever status it was opened with.
            this.getView().setStatus(OperationStatus.VIEW);
        }
    }
}
