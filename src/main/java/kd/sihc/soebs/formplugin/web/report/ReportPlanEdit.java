/*
 * Backs the form that creates and edits a report view plan, covering its name, type, owner and
 * classification. On a new form it fills in the current user and the type passed in by the caller.
 * Before save or delete it blocks the operation when the grandparent view reports lost rights. On
 * save it also rejects duplicate names. After a successful save it stores the saved id in the
 * parent's page cache, refreshes the parent and points the grandparent's "report" field at the new
 * plan. After a delete or cancel it clears that cached id and refreshes the parent.
 */
package kd.sihc.soebs.formplugin.web.report;

import com.google.common.collect.Sets;

import java.util.EventObject;
import java.util.Objects;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.sihc.soebs.business.domain.roster.ReportPlanDomainService;
import kd.sihc.soebs.formplugin.web.report.helper.ReportDisplayHelper;

public class ReportPlanEdit extends HRDataBaseEdit {
    /**
     * 缓存
     */
    private static final String CACHE_SELECTID = "cache_selectid";
    /**
     * Operation key that, like delete, clears the parent's cached selection and refreshes the
     * parent after it succeeds.
     */
    private static final String OP_CANCEL = "donothing_cancel";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Defaults apply only when the form opens in add-new status, so stored values of an
        // existing plan are never overwritten.
        if (OperationStatus.ADDNEW.equals(this.getView().getFormShowParameter().getStatus())) {
            IFormView view = this.getView();
            IDataModel dataModel = this.getModel();
            // 设置默认值
            dataModel.setValue("person", Long.valueOf(RequestContext.get().getCurrUserId()));
            String type = (String) view.getFormShowParameter().getCustomParam("type");
            if (!HRStringUtils.isEmpty(type)) {
                // An empty "type" parameter skips this, so the field keeps its model default
                // rather than the CADRE fallback that getType would return.
                dataModel.setValue("type", ReportDisplayHelper.getType(view));
            }
            // Clears the dirty flag so these programmatic defaults alone do not count as user
            // edits.
            dataModel.setDataChanged(false);
        }
    }

    /**
     * 校验当前登录人对视图方案是否拥有维护权限，视图方案是否存在
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate source = (AbstractOperate) args.getSource();
        // 当前操作标识
        String key = source.getOperateKey();
        Set<String> opSet = Sets.newHashSet("save", "delete");
        // The rights check runs only for save and delete, and only when this view sits two levels
        // below another view.
        if (opSet.contains(key) && Objects.nonNull(this.getView().getParentView().getParentView())) {
            // The grandparent's cancelRight decides the outcome: a value of 1 cancels the
            // operation and returns before the name check.
            int cancelRight = this.getView().getParentView().getParentView().getFormShowParameter().getCancelRight();
            // 1为不存在或无权限
            if (1 == cancelRight) {
                getView().showConfirm(ResManager.loadKDString("对不起，您的数据权限已发生变更，无法继续操作，请重新打开页面。", "ReportPlanConfigPlugin_5"
                    , "sihc-soebs-formplugin", new Object[0]), MessageBoxOptions.None);
                args.setCancel(true);
                return;
            }
        }
        if ("save".equals(key)) {
            //保存时才校验名称重复
            IDataModel model = this.getModel();
            //名称重复性校验，方案名称多语言存在一致的情况。
            OrmLocaleValue newName = (OrmLocaleValue) model.getValue("name");
            String name = newName.getLocaleValue();
            // An empty name skips both the duplicate check and the subtype assignment, and leaves
            // save to go ahead.
            if (HRStringUtils.isEmpty(name)) {
                return;
            }
            // The record's id is passed along with type, name and classification so the domain
            // service can judge duplicates relative to this record.
            Long id = (Long) model.getValue("id");

            // The classification id comes from the parent view's "reportClassifyId" parameter and
            // may be null.
            Long reportClassifyId = HRJSONUtils.getLongValOfCustomParam(this.getView().getParentView().getFormShowParameter().getCustomParam("reportClassifyId"));
            if (ReportPlanDomainService.isExist(model.getDataEntity().getString("type"), name, id, reportClassifyId)) {
                this.getView().showTipNotification(ResManager.loadKDString("方案名称重复，请重新输入。", "ReportPlanPlugin_0", "sihc-soebs-formplugin", new Object[0]));
                //重复之后，设置单据不能保存
                args.setCancel(true);
            }
            // The subtype is copied even when the duplicate check has just cancelled the save, but
            // only when a classification id was supplied.
            if (Objects.nonNull(reportClassifyId)) {
                model.setValue("subtype", reportClassifyId);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Only an explicit failed result stops here; a null result still runs the handlers below.
        if (args.getOperationResult() != null && !args.getOperationResult().isSuccess()) {
            return;
        }
        String key = args.getOperateKey();
        // Both handlers are called for every operation and each checks the key itself, so only the
        // one matching the key acts.
        this.handleSave(args, key);
        this.handleDelete(args, key);
        //回退同样刷新展示页
        if (OP_CANCEL.equals(key) || "delete".equals(key)) {
            IFormView parentView = this.getView().getParentView();
            if (parentView != null) {
                // Dropping the cached id keeps the parent from reselecting a plan that was deleted
                // or abandoned.
                parentView.getPageCache().remove(CACHE_SELECTID);
                parentView.updateView();
                // Pushes the parent view's pending updates to the client.
                this.getView().sendFormAction(parentView);
            }
        }
    }

    /**
     * 方案新增/保存后，返回列表，打开并查询视图方案
     */
    private void handleSave(AfterDoOperationEventArgs args, String key) {
        if ("save".equals(key)) {
            DynamicObject dy = this.getModel().getDataEntity();
            Long id = dy.getLong("id");
            IFormView view = this.getView();
            IFormView parentView = view.getParentView();
            HRPageCache pageCache = new HRPageCache(parentView);
            // The parent reads this id to reselect the saved plan; the delete and cancel paths in
            // afterDoOperation remove it.
            pageCache.put(CACHE_SELECTID, String.valueOf(id));
            handleOtherSave();
            // The default operation message is suppressed, and the notice is shown on the parent
            // view instead.
            args.getOperationResult().setShowMessage(false);
            parentView.showSuccessNotification(ResManager.loadKDString("保存成功。", "ReportDisplayEntryPlugin_8", "sihc-soebs-formplugin", new Object[0]));
            parentView.updateView();
            parentView.invokeOperation("refresh");
            this.getView().sendFormAction(this.getView().getParentView());
            if (Objects.nonNull(parentView.getParentView())) {
                // Setting "report" to null and updating it before setting the saved id makes the
                // grandparent see a change even when the id equals its current value.
                parentView.getParentView().getModel().setValue("report", null);
                parentView.getParentView().updateView("report");
                parentView.getParentView().getModel().setValue("report", id);
                this.getView().sendFormAction(parentView.getParentView());
            }
        }
    }

    /**
     * 方案删除后，刷新列表页面
     */
    private void handleDelete(AfterDoOperationEventArgs args, String key) {
        if ("delete".equals(key)) {
            IFormView parentView = this.getView().getParentView();
            // Like save, the default message is replaced by a notice on the parent; the
            // cached-selection cleanup for delete happens afterwards in afterDoOperation.
            args.getOperationResult().setShowMessage(false);
            parentView.showSuccessNotification(ResManager.loadKDString("删除成功", "ReportDisplayEntryPlugin_9", "sihc-soebs-formplugin", new Object[0]));
            parentView.updateView();
            this.getView().sendFormAction(parentView);
        }
    }

    /**
     * Extension hook for subclasses, called from handleSave after the saved id is cached and
     * before the parent is notified and refreshed; it does nothing by default.
     */
    protected void handleOtherSave(){
        // 供子类扩展
    }
}
