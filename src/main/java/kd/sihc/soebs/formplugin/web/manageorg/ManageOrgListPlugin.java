/*
 * Guards and configures the manage-organisation list view. Before an "enable" operation runs, it
 * cancels the operation with a tip if more than one row is selected. When the filter container
 * opens a lookup for the manageorg name or id field, it passes custom parameters to that lookup:
 * an all-areas flag and a single structure project id. Both handlers call the parent first, so the
 * base list behaviour still runs.
 */
package kd.sihc.soebs.formplugin.web.manageorg;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.formplugin.web.HRDynamicListBasePlugin;

public final class ManageOrgListPlugin extends HRDynamicListBasePlugin {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        // 只允许单个操作校验
        if ("enable".equals(operateKey)) {
            ListView view = (ListView) getView();
            ListSelectedRowCollection selectedRows = view.getSelectedRows();
            // Zero or one selected row lets the operation go ahead; two or more show the tip and
            // stop it.
            if (selectedRows.size() > 1) {
                this.getView().showTipNotification(
                    ResManager.loadKDString("只允许选择1条数据操作。", "ManageOrgListPlugin_0", "sihc-soebs-formplugin"));
                // Cancelling the event stops the enable operation from executing at all, so
                // nothing is changed for any of the selected rows.
                args.setCancel(true);
            }
        }
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        if ("manageorg.name".equals(fieldName) || "manageorg.id".equals(fieldName)) {
            Map<String, Object> customParams = args.getCustomParams();
            customParams.put("struct_project_is_to_all_areas", "true");
            List<Long> ids = Collections.singletonList(1040L);
            // The ids are passed as a JSON array string built from a one-element list, so the
            // lookup receives list form even for a single project id.
            customParams.put("struct_project_ids", SerializationUtils.toJsonString(ids));
        }
    }
}
