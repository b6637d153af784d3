/*
 * Fills the read-only view of a research task from its linked research plan. Before binding, it
 * sets the type, name and description labels and adds one researcher row for each person found for
 * the plan and the task's admin org. After binding, it loads the plan's attachments, passes each
 * optional field to BakCadreComUtils.handleNullValue1 with its panel key, and shows the label for
 * the task's status. The plan is loaded separately in each of the two hooks.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researchtask;

import com.google.common.collect.ImmutableList;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreComUtils;
import kd.sihc.soebs.business.queryservice.ResearchPalnQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * 查看调研任务插件
 *
 */

public final class BakResearchTaskViewPlugin extends AbstractFormPlugin {

    /**
     * A static helper bound to the soebs_researchplan entity, used to load the plan by id.
     */
    private static final HRBaseServiceHelper researcherPlanService = new HRBaseServiceHelper(
            "soebs_researchplan");
    private final ResearchPalnQueryService researchPalnQueryService = (ResearchPalnQueryService) ServiceFactory.getService(ResearchPalnQueryService.class);

    @Override
    public void beforeBindData(final EventObject e) {
        super.beforeBindData(e);
        // The task must reference a research plan through researchplan.id.
        DynamicObject researcherPlanDyn = researcherPlanService.loadSingle(getModel().getDataEntity()
                .getLong("researchplan.id"));
        //调研类型
        Label researchtype = this.getControl("researchtype");
        // The three plan flags for meeting, talk and file review are combined into one type text.
        researchtype.setText(BakCadreComUtils.transResearchType(researcherPlanDyn.getBoolean("researchmeet"),
                researcherPlanDyn.getBoolean("researchtalk"), researcherPlanDyn.getBoolean("personfilereview")));
        //任务名称
        Label name = this.getControl("label_name");
        name.setText(researcherPlanDyn.getString("name"));
        //任务描述
        Label description = this.getControl("label_des");
        description.setText(researcherPlanDyn.getString("description"));

        BakCadreComUtils.handleNullValue1(this.getView(), "flex_label_des", researcherPlanDyn.getString("description"));
        // 被调研人
        List<DynamicObject> researchers = researchPalnQueryService.queryResearcherDetail(researcherPlanDyn.getLong("id"),
                getModel().getDataEntity().getLong("adminorg.id"));
        // The loop assumes the entry is empty at the start, so each new row's index equals the
        // loop index; three researchers fill rows 0, 1 and 2.
        for (int index = 0; index < researchers.size(); index++) {
            DynamicObject researcher = researchers.get(index);
            this.getModel().createNewEntryRow("replanempentry");
            this.getModel().setValue("impemployee", researcher.get("employee"), index);
            this.getModel().setValue("impemppg", researcher.get("empposorgrel"), index);
        }
    }

    @Override
    public void afterBindData(final EventObject e) {
        super.afterBindData(e);
        DynamicObject researcherPlanDyn = researcherPlanService.loadSingle(getModel().getDataEntity()
                .getLong("researchplan.id"));
        //附件
        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments(
                "soebs_researchplan",
                researcherPlanDyn.getPkValue(),
                "attachmentpanelap");
        AttachmentPanel attachmentPanel = this.getView().getControl("attachmentpanelap");
        attachmentPanel.bindData(attachments);

        BakCadreComUtils.handleNullValue1(this.getView(), "flex_restartdate", this.getModel().getValue("restartdate"));
        BakCadreComUtils.handleNullValue1(this.getView(), "flex_reenddate", this.getModel().getValue("reenddate"));
        BakCadreComUtils.handleNullValue1(this.getView(), "flex_recipient", this.getModel().getValue("recipient"));
        BakCadreComUtils.handleNullValue1(this.getView(), "flex_groupleader", this.getModel().getValue("groupleader"));
        BakCadreComUtils.handleNullValue1(this.getView(), "flex_groupmember", this.getModel().getValue("groupmember"));
        BakCadreComUtils.handleNullValue1(this.getView(), "flex_taskenddate", this.getModel().getValue("taskenddate"));

        // The task status code decides which status label is shown.
        setStatusLabel(this.getModel().getDataEntity().getString("taskstatus"));
    }

    private void setStatusLabel(String statusStr) {
        // A code that is not in the map returns early and leaves every label's visibility
        // unchanged.
        if (!map.containsKey(statusStr)) {
            return;
        }
        String labelStr = map.get(statusStr);

        // The matching label is shown and the other labels in the list are hidden; for example,
        // code "2" shows label_reping and hides the other four.
        this.getView().setVisible(Boolean.TRUE, new String[]{labelStr});
        for (String s : list) {
            if (!labelStr.equals(s)) {
                this.getView().setVisible(Boolean.FALSE, new String[]{s});
            }
        }
    }

    /**
     * Maps status codes "0" to "4" to their label keys; it is filled once in the static block
     * below.
     */
    private static Map<String, String> map = new ConcurrentHashMap<>();

    /**
     * Holds every status label, so that all labels except the matching one can be hidden.
     */
    private static final List<String> list = ImmutableList
            .of("label_resing", "label_waitrep", "label_reping", "label_done", "label_stop");

    static {

        map.put("0", "label_resing");
        map.put("1", "label_waitrep");
        map.put("2", "label_reping");
        map.put("3", "label_done");
        map.put("4", "label_stop");
    }

}
