/*
 * Opens the exit application of reserve cadres prefilled from chosen records. Both opening paths
 * build the same new-bill parameters in exitApply, which passes the ids and the resource type as
 * custom parameters. The two paths differ only in whether the form opens as a tab or as a modal
 * dialog. showPoolTips only shows a notice.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;

/**
 * Exiting reserve cadres: the exit application (soebs_removebakapply) opens prefilled with the
 * chosen reserve files (resourceType "1") or to-dos of the change pool (resourceType "2").
 */
public class RemoveBakCadreFileService {
    public static final String REMOVE_BAK_APPLY = "soebs_removebakapply";

    /** Exit with approval: a new exit application opens in a new tab. */
    public void showRemoveBakApp(IFormView view, List<Object> ids, String resourceType) {
        // The approval path opens as a main tab so the bill can go through its normal submit flow.
        BillShowParameter showParameter = exitApply(ids, resourceType);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(showParameter);
    }

    /** Exit without approval: the exit application opens as a dialog whose "savedata" exits at once. */
    public void showRemoveBakPop(IFormView view, List<Object> ids, String resourceType) {
        BillShowParameter showParameter = exitApply(ids, resourceType);
        // As a modal dialog, the exit form returns to this view when it closes.
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(showParameter);
    }

    private static BillShowParameter exitApply(List<Object> ids, String resourceType) {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(REMOVE_BAK_APPLY);
        // ADDNEW makes the form open a fresh bill rather than load an existing one.
        showParameter.setStatus(OperationStatus.ADDNEW);
        showParameter.setCustomParam("resourceType", resourceType);
        // The ids are passed as given; the exit form tells record files from to-dos by
        // resourceType.
        showParameter.setCustomParam("ids", ids);
        return showParameter;
    }

    /** Saving or submitting an exit application while exits need no approval: the user is told to exit directly. */
    public void showPoolTips(IFormView view, IFormPlugin plugin) {
        // The plugin argument plays no part; only the localized tip is shown on the view.
        view.showTipNotification(ResManager.loadKDString("未开启后备干部退出审批，请使用“直接退出”。", "RemoveBakCadreFileService_0",
            "sihc-soebs-business", new Object[0]));
    }
}
