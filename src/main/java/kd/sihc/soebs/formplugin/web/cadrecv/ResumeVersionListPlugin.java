/*
 * List plugin for soebs_cadrecv records that adds checks and follow-up actions to three list
 * operations. Before viewresume or printfresume runs, it reloads the first selected row and
 * cancels the operation if that record is gone. After a successful operation it reloads the
 * current row by primary key and then takes one of three actions. For viewresume it opens the
 * record read-only in a new main tab. For printfresume it opens a print preview whose template id
 * depends on resumeviewconf. For downloadword it downloads a Word file, first generating and
 * saving its URL when the record has none.
 */
package kd.sihc.soebs.formplugin.web.cadrecv;

import java.util.Objects;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.application.service.cadrecv.CadreCVDataService;
import kd.sihc.soebs.business.application.service.cadrecv.CadreCVWordService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.util.PageUtils;

import org.apache.commons.lang3.tuple.Pair;

public final class ResumeVersionListPlugin extends AbstractListPlugin {

    /**
     * One helper is shared by every instance of this plugin, and every load in this class filters
     * it by id alone.
     */
    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("soebs_cadrecv");
    /**
     * 列表按钮操作前事件【重写】
     *
     * @param args 列表按钮操作前对象
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Operation keys are matched case-insensitively; downloadword is not checked here, so only
        // the two resume operations are blocked for a deleted record.
        if ("viewresume".equalsIgnoreCase(operateKey) || "printfresume".equalsIgnoreCase(operateKey)) {
            checkStatus(args);
        }
    }

    /**
     * Only index 0 of the list selection is checked, so with several rows selected the others are
     * not verified.
     */
    private void checkStatus(BeforeDoOperationEventArgs args) {
        // The cast assumes the entity's primary key is a Long.
        Long primaryKeyValue = (Long) args.getListSelectedData().get(0).getPrimaryKeyValue();
        DynamicObject dynamicObject = SERVICE_HELPER.loadDynamicObject(new QFilter("id", "=", primaryKeyValue));
        if(Objects.isNull(dynamicObject)){
            getView().showErrorNotification(ResManager.loadKDString("数据已不存在，请刷新页面。", "ResumeBillEdit_20", "sihc-soebs-formplugin", new Object[0]));
            // Cancelling stops the operation from running after the error toast is shown.
            args.setCancel(true);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
        super.afterDoOperation(eventArgs);
        AbstractOperate operate = (AbstractOperate) eventArgs.getSource();
        String operateKey = operate.getOperateKey();
       // Each branch returns early unless the platform operation succeeded, so nothing is opened
       // or downloaded after a failed operation.
       if("viewresume".equalsIgnoreCase(operateKey)) {
            boolean success = eventArgs.getOperationResult().isSuccess();
            if (!success) {
                return;
            }
            // 获取列表选中行的数据
            DynamicObject appRemRecDy = getSelectedRowDynamicObject();

            // 至标题的简历标题
            String fullName = appRemRecDy.get("fullname").toString();
            String name = appRemRecDy.get("name").toString();

            // 后台组织展示参数并返回前端页面
            BillShowParameter formShowParameter = new BaseShowParameter();
            // The primary key is passed twice: as the bill's pkId and as the custom param "pkid"
            // for the opened form's own plugins.
            formShowParameter.setPkId(appRemRecDy.getPkValue());
            formShowParameter.setFormId("soebs_cadrecv");
            formShowParameter.setCustomParam("pkid", appRemRecDy.getPkValue());
            formShowParameter.setStatus(OperationStatus.VIEW);
            formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            // The page id is built by PageUtils from the record id, the app "soebs", the target
            // form id and this view's root page id.
            formShowParameter.setPageId(PageUtils.getPageId(appRemRecDy.getString("id"), "soebs",
                    "soebs_cadrecv", getView().getFormShowParameter().getRootPageId()));
            // The caption is name, a hyphen, then fullName; for example, name "A" and fullName "B"
            // give "A-B", which is also sent as the "concat" param.
            String concat = name.concat("-".concat(fullName));
            formShowParameter.setCaption(concat);
            // The opened form receives buttonVisible=false as a custom param and decides for
            // itself what to hide.
            formShowParameter.setCustomParam("buttonVisible", false);
            formShowParameter.setCustomParam("concat", concat);
            this.getView().showForm(formShowParameter);
        }else if ("printfresume".equalsIgnoreCase(operateKey)) {
            boolean success = eventArgs.getOperationResult().isSuccess();
            if (!success) {
                return;
            }
            // 获取列表选中行的数据
            DynamicObject appRemRecDy = getSelectedRowDynamicObject();

            // 至标题的简历标题
            String fullName = appRemRecDy.get("fullname").toString();
            // The stored resumeviewconf is turned into a string so it can be compared with "1"
            // below.
            String resumeVersion = appRemRecDy.get("resumeviewconf").toString();
            String versionString = "";
            // The value "1" picks the first fixed template id and any other value, including "0",
            // picks the second; the chosen id reaches the preview form as "printfid".
            if ("1".equals(resumeVersion)) {
                versionString = "3W6E4CQL7AST";
            } else {
                versionString = "3W5XGTAH/H/C";
            }

            // 打开打印预览页面
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("soebs_cadresumepreview");
            formShowParameter.setCustomParam("printfid", versionString);
            formShowParameter.setCustomParam("pkid", appRemRecDy.getPkValue());
            formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            // The caption is the localized "打印预览-%s" pattern with fullName filled in.
            formShowParameter.setCaption(String.format
		 (ResManager.loadKDString("打印预览-%s", "ResumeVersionListPlugin_0",
			 "sihc-soebs-formplugin", new Object[0]), fullName));
            formShowParameter.setPageId(PageUtils.getPageId(appRemRecDy.getString("id"), "soebs",
                    "soebs_cadresumepreview", getView().getFormShowParameter().getRootPageId()));
            // The same formatted caption is sent as a client command before the preview form is
            // shown.
            getView().executeClientCommand("etCaption",
                    new Object[] {String.format
		 (ResManager.loadKDString("打印预览-%s", "ResumeVersionListPlugin_0",
			 "sihc-soebs-formplugin", new Object[0]), fullName)});
            getView().showForm(formShowParameter);
        } else if ("downloadword".equalsIgnoreCase(operateKey)){
            boolean success = eventArgs.getOperationResult().isSuccess();
            if (!success) {
                return;
            }
            // 获取列表选中行的数据
            DynamicObject appRemRecDy = getSelectedRowDynamicObject();
            // A null or empty stored URL means no Word file has been generated for this record
            // yet.
            String cvWordUrl = (String) appRemRecDy.get("wordurl");
            CadreCVWordService cadreCVWordService = (CadreCVWordService) ServiceFactory.getService(CadreCVWordService.class);
            if (HRStringUtils.isEmpty(cvWordUrl)) {
                // The left side of the returned pair is treated as the generated Word URL.
                Pair<String, String> wordUrl = cadreCVWordService.getCadreCVWordUrl(appRemRecDy);
                // With a null pair or empty URL the user is told to configure a template, and
                // nothing is saved or downloaded.
                if (wordUrl == null || HRStringUtils.isEmpty(wordUrl.getLeft())) {
                    getView().showErrorNotification(ResManager.loadKDString("Word生成失败，请先配置文件模板。", "CadreCVBillEdit_12", "sihc-soebs-formplugin", new Object[0]));
                    return;
                }
                // The new URL is written onto the loaded object and persisted, so the next
                // download takes the else branch and skips generation.
                appRemRecDy.set("wordurl", wordUrl.getLeft());
                CadreCVDataService cadreCVDataService = (CadreCVDataService)ServiceFactory.getService(CadreCVDataService.class);
                cadreCVDataService.updateCadreCV(appRemRecDy);
                // Both branches turn the Word URL into an attachment URL under soebs_cadrecv with
                // the same fixed id and start a browser download.
                String wordDownloadUrl = cadreCVWordService.saveAndGetAttachmentUrl(wordUrl.getLeft(), "soebs_cadrecv", "4+NBFN8C504L");
                this.getView().download(wordDownloadUrl);
            } else {
                String wordDownloadUrl = cadreCVWordService.saveAndGetAttachmentUrl(cvWordUrl, "soebs_cadrecv", "4+NBFN8C504L");
                this.getView().download(wordDownloadUrl);
            }
        }
    }

    /**
     * Uses the list's current (focused) row rather than the event's selection, then reloads it
     * from storage, so the fields reflect what is saved at that moment.
     */
    private DynamicObject getSelectedRowDynamicObject() {
        ListSelectedRow currentSelectedRowInfo = ((IListView)this.getView()).getCurrentSelectedRowInfo();
        Long pk = (Long)currentSelectedRowInfo.getPrimaryKeyValue();
        DynamicObject appRemRecDy = SERVICE_HELPER.loadDynamicObject(new QFilter("id", "=", pk));
        return appRemRecDy;
    }
}
