/*
 * Edit-form plugin that, before data binding and after the parent class's own preparation, marks a
 * fixed set of base fields on the loaded data entity as business-changed through
 * FormBizChangeUtils.setBizChanged.
 */
package kd.sihc.soebs.formplugin.web.tempmanage;

import java.util.EventObject;

import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.sihc.soebs.common.util.FormBizChangeUtils;

/**
 * 公文背景图维护动态表单插件
 *
 */
public final class DocBgPicEdit extends HRDataBaseEdit {

    @Override
    public void beforeBindData(EventObject evt) {

        super.beforeBindData(evt);
        //设置基础属性
        FormBizChangeUtils.setBizChanged(this.getModel().getDataEntity(), new String[]{"number", "creator", "modifier",
                "enable", "createorg", "admorg", "name", "description", "modify", "modifytime", "createtime",
                "initdatasource","initstatus"});
    }

}
