/*
 * Builds a read-only preview of a cadre research result. Before binding, it reads three boolean
 * flags from the bound entity, sets the research-type label from them, invokes the "nextstep"
 * operation, and shows only the flex panels whose flag is true. After binding, it passes each
 * result field, with its matching "flex_" panel key, to handleNullValue1.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researchResult;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreComUtils;

/**
 * 考察结果预览
 **/
public final class BakResearchResultViewPlugin extends AbstractFormPlugin {


    /**
     * 数据绑定前监听
     * @param e
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        Label researchtype = this.getControl("researchtype");
        // The entity is read once here, and its three flags drive both the label text and the
        // panel visibility below.
        DynamicObject researcher = this.getModel().getDataEntity(true);
        //考察类型
        researchtype.setText(BakCadreComUtils.transResearchType(researcher.getBoolean("researchmeet"), researcher.getBoolean("researchtalk"),
                researcher.getBoolean("personfilereview")));

        // The operation is invoked before the flags set the visibility of the three type panels.
        this.getView().invokeOperation("nextstep");
        //考察类型的 flex布局，按照考察类型进行显示隐藏
        this.getView().setVisible(researcher.getBoolean("researchmeet"), "flexresearchmeet");
        // Each panel follows only its own flag, so any mix can show. For example, meet true, talk
        // false and review true shows the meeting and review panels and hides the talk panel.
        this.getView().setVisible(researcher.getBoolean("researchtalk"), "flexresearchtalk");
        this.getView().setVisible(researcher.getBoolean("personfilereview"), "flexpersonfilereview");

    }


    /**
     * 数据绑定后监听，处理各字段的空值显示
     * @param e
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        //向标签付值，空值交由 handleNullValue1 处理

        BakCadreComUtils.handleNullValue1(this.getView(),"flex_remeetsubjcet",this.getModel().getValue("remeetsubjcet"));
        BakCadreComUtils.handleNullValue1(this.getView(),"flex_remeettime",this.getModel().getValue("remeettime"));
        BakCadreComUtils.handleNullValue1(this.getView(),"flex_remeetlocation",this.getModel().getValue("remeetlocation"));
        BakCadreComUtils.handleNullValue1(this.getView(),"flex_remeetillustrate",this.getModel().getValue("remeetillustrate"));
        // Talk fields follow. Their panels sit inside flexresearchtalk, which beforeBindData may
        // already have hidden.
        BakCadreComUtils.handleNullValue1(this.getView(),"flex_talkdate",this.getModel().getValue("talkdate"));
        BakCadreComUtils.handleNullValue1(this.getView(),"flex_talklocation",this.getModel().getValue("talklocation"));
        BakCadreComUtils.handleNullValue1(this.getView(),"flex_talkillustrate",this.getModel().getValue("talkillustrate"));
        // Review field keys keep their spelling as stored, such as "reviwer". Each panel key is
        // "flex_" plus the field key.
        BakCadreComUtils.handleNullValue1(this.getView(),"flex_reviewdate",this.getModel().getValue("reviewdate"));
        BakCadreComUtils.handleNullValue1(this.getView(),"flex_reviwer",this.getModel().getValue("reviwer"));
        BakCadreComUtils.handleNullValue1(this.getView(),"flex_reviewillustrate",this.getModel().getValue("reviewillustrate"));
        // Group fields are not tied to any research-type flag and are processed for every research
        // type.
        BakCadreComUtils.handleNullValue1(this.getView(),"flex_groupmember",this.getModel().getValue("groupmember"));
        BakCadreComUtils.handleNullValue1(this.getView(),"flex_groupleader",this.getModel().getValue("groupleader"));
        BakCadreComUtils.handleNullValue1(this.getView(),"flex_groupopinion",this.getModel().getValue("groupopinion"));

    }

}
