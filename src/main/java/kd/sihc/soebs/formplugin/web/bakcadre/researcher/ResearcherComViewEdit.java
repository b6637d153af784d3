/*
 * Before binding, this fills the read-only research-approval panel. Nineteen model values,
 * covering the research meeting, the talk, the file review and the inspection group, are pushed
 * into their display panels through BakCadreComUtils.handleNullValue1. Each call takes a panel key
 * of the form flex_ followed by the model field key, plus the raw value read from the model. The
 * calls do not depend on one another, so their order carries no meaning.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researcher;

import java.util.EventObject;

import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreComUtils;

/**
 * @Description 调研审批面板插件
 */
public final class ResearcherComViewEdit extends HRDataBaseEdit {

    /**
     * Field keys such as remeetsubjcet and reviwer must match the form's model keys exactly as
     * spelled here. Renaming one side alone would pass a null or unknown value to the helper. The
     * panel key follows the same pattern, so both names change together.
     */
    @Override
    public void beforeBindData(EventObject eventObject) {
        //查看调研会label赋值
        BakCadreComUtils.handleNullValue1(getView(), "flex_remeetsubjcet", getModel().getValue("remeetsubjcet"));
        //调研会时间label赋值
        BakCadreComUtils.handleNullValue1(getView(), "flex_remeettime", getModel().getValue("remeettime"));
        //调研会地点label赋值
        BakCadreComUtils.handleNullValue1(getView(), "flex_remeetlocation", getModel().getValue("remeetlocation"));
        //调研会调研结论label赋值
        BakCadreComUtils.handleNullValue1(getView(), "flex_remeetconclusion", getModel().getValue("remeetconclusion"));
        //调研会总体说明label赋值
        BakCadreComUtils.handleNullValue1(getView(), "flex_remeetillustrate", getModel().getValue("remeetillustrate"));
        //谈话时间label赋值
        BakCadreComUtils.handleNullValue1(getView(), "flex_talkdate", getModel().getValue("talkdate"));
        //谈话地点label赋值
        BakCadreComUtils.handleNullValue1(getView(), "flex_talklocation", getModel().getValue("talklocation"));
        //谈话了解意见label赋值
        BakCadreComUtils.handleNullValue1(getView(), "flex_talkopinion", getModel().getValue("talkopinion"));
        //谈话调研结论label赋值
        BakCadreComUtils.handleNullValue1(getView(), "flex_talkillustrate", getModel().getValue("talkillustrate"));
        //审阅时间label赋值
        BakCadreComUtils.handleNullValue1(getView(), "flex_reviewdate", getModel().getValue("reviewdate"));
        //审阅人label赋值
        BakCadreComUtils.handleNullValue1(getView(), "flex_reviwer", getModel().getValue("reviwer"));
        //审阅了解意见label赋值
        BakCadreComUtils.handleNullValue1(getView(), "flex_reviewopinion", getModel().getValue("reviewopinion"));
        //审阅调研结论label赋值
        BakCadreComUtils.handleNullValue1(getView(), "flex_reviewillustrate", getModel().getValue("reviewillustrate"));
        //组织调研备干任职资格审查考察组时间label赋值
        BakCadreComUtils.handleNullValue1(getView(), "flex_appdate", getModel().getValue("appdate"));
        //组长未填写显示-
        BakCadreComUtils.handleNullValue1(getView(), "flex_groupleader", getModel().getValue("groupleader"));
        //组员未填写显示-
        BakCadreComUtils.handleNullValue1(getView(), "flex_groupmember", getModel().getValue("groupmember"));
        //考察组考察结论label赋值
        BakCadreComUtils.handleNullValue1(getView(), "flex_researchconclusion", getModel().getValue("researchconclusion"));
        //考察组谈话了解意见label赋值
        BakCadreComUtils.handleNullValue1(getView(), "flex_groupopinion", getModel().getValue("groupopinion"));
        //考察组考察调研结论label赋值
        BakCadreComUtils.handleNullValue1(getView(), "flex_rereportdesc", getModel().getValue("rereportdesc"));
    }
}
