/*
 * After data binding, this copies five report values from the model (subject, planned start date,
 * reporting org, report date and description) into their matching flex_ panels. It does so through
 * the shared helper BakCadreComUtils.handleNullValue1, which takes the view, the panel key and the
 * raw model value.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researcher;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreComUtils;

/**
 * @Description 上报审批表单插件
 */
public final class ReportApprovalViewPlugin extends AbstractFormPlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        //调研主题label赋值
        BakCadreComUtils.handleNullValue1(getView(), "flex_idensubject", getModel().getValue("idensubject"));
        //拟调研日期label赋值
        BakCadreComUtils.handleNullValue1(getView(), "flex_idestartdate", getModel().getValue("idestartdate"));
        //上报单位label赋值
        BakCadreComUtils.handleNullValue1(getView(), "flex_reportorg", getModel().getValue("reportorg"));
        //上报日期label赋值
        BakCadreComUtils.handleNullValue1(getView(), "flex_repdate", getModel().getValue("repdate"));
        //上报说明label赋值
        BakCadreComUtils.handleNullValue1(getView(), "flex_reportdesc", getModel().getValue("reportdesc"));
    }
}
