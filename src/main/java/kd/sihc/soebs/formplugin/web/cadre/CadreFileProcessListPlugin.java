/*
 * Customizes the cadre file history list in two ways. Clicking the processflag column opens a
 * modal processing-tip form for the clicked row, instead of following the default link. After each
 * data bind, a fixed custom style is pushed onto the split panel control. The tip form receives
 * the row's primary key in the "id" custom parameter.
 */
package kd.sihc.soebs.formplugin.web.cadre;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.IListView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * @Description: 干部档案历史处理视图列表界面插件
 */
public final class CadreFileProcessListPlugin extends HRDataBaseList {

    private static final String CUSTOM_STYLE = "eyJ0eXBlIjowLCJjb250ZW50IjoiW2RhdGEtY29kZT0nbWVyZ2VsaXN0Y29sdW1uYXAnXSBpbWd7XG4gICAgIG1heC1oZWlnaHQ6IDE2cHggIWltcG9ydGFudDtcbiAgXHQgbWFyZ2luLWxlZnQ6NXB4ICFpbXBvcnRhbnQ7XG59In0";

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        if (HRStringUtils.equals("processflag", args.getFieldName())){
            //取消默认跳转其他动态表单页面
            args.setCancel(true);
            IListView listView = (IListView)getView();
            ListSelectedRow selectedRow = listView.getCurrentSelectedRowInfo();
            // The cast requires the list's primary key to be a long, and CadreFileProcessTipPlugin
            // reads it back as Long.
            long id = (long) selectedRow.getPrimaryKeyValue();
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("soebs_processingtip");
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setCustomParam("id", id);
            getView().showForm(parameter);
        }
    }

    @Override
    public void afterBindData(EventObject e){
        super.afterBindData(e);
        Map<String,Object> ctrl = new HashMap<>(16);
        ctrl.put("cstyles",CUSTOM_STYLE);
        // The style goes in as control metadata under "cstyles" on the control keyed
        // splitpanelap1, and it is sent again after every bind.
        getView().updateControlMetadata("splitpanelap1",ctrl);
    }
}
