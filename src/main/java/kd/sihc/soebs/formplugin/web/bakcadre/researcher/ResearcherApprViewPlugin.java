/*
 * Before binding, this prepares the research-approval view. A label shows a research-type text
 * derived from three boolean flags. The report-info tab is shown only when at least one of three
 * other flags is set. The survey tab is made the active tab each time.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researcher;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreComUtils;

/**
 * @Description 调研审批列表页面插件
 */
public final class ResearcherApprViewPlugin extends AbstractFormPlugin {

    @Override
    public void beforeBindData(final EventObject e) {
        super.beforeBindData(e);
        DynamicObject formDyn = getModel().getDataEntity(true);
        Label researchtype = getControl("researchtype");
        // The three booleans are researchmeet, researchtalk and personfilereview, passed in that
        // order. The text comes from BakCadreComUtils.transResearchType.
        researchtype.setText(BakCadreComUtils.transResearchType(formDyn.getBoolean("researchmeet"), formDyn.getBoolean("researchtalk"), formDyn.getBoolean("personfilereview")));
        // 根据三个字段数据，判断是否显示tab
        this.getView().setVisible(formDyn.getBoolean("baktraininfo") || formDyn.getBoolean("bakrecominfo") || formDyn.getBoolean("bakapply"), "tab_reportinfo");
        // 默认选中调研页签
        Tab tab = getControl("tabap");
        // Forcing tab_baksurvey active on every bind means the form never opens on tab_reportinfo,
        // which may be hidden by the line above.
        tab.activeTab("tab_baksurvey");
    }

}
