/*
 * Parses a mobile page and a PC page into a grid of data entity properties, and returns the rows
 * the user selects. Before binding, the "entryentity" grid is cleared. Then PageAnalysisService
 * fills it from the form ids in "analyregion" and "analyregiontwo" and the "employeeself" flag,
 * all passed in by the opener. On "btnok", the selected rows go to the parent under "data" and the
 * dialog closes.
 */
package kd.sihc.soebs.formplugin.web.cadre.fileview.web.config;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sihc.soebs.business.cadre.file.viewconfig.PageAnalysisService;

public final class PageAnalysisPlugin extends HRDynamicFormBasePlugin {
    private static final Log LOGGER = LogFactory.getLog(PageAnalysisPlugin.class);

    /**
     * A single static service instance is shared by every instance of this plugin.
     */
    private static final PageAnalysisService SERVICE = new PageAnalysisService();


    @Override
    public void registerListener(EventObject eventObject){

        // 注册按钮点击监听
        super.registerListener(eventObject);
        this.addClickListeners("btnok");
    }

    @Override
    public void beforeBindData(EventObject args){


        // 移动端、pc端界面数据解析，解析成数据实体属性信息值
        super.beforeBindData(args);
        DynamicObjectCollection showDys = this.getModel().getEntryEntity("entryentity");
        // Clearing first keeps rows from piling up if the data is bound again, because the service
        // appends into this same collection.
        showDys.clear();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String mobFormId = (String) formShowParameter.getCustomParam("analyregion");
        String pcFormId = (String) formShowParameter.getCustomParam("analyregiontwo");
        // The opener must pass "employeeself" as a Boolean, because the cast unboxes it into a
        // primitive.
        boolean self = (Boolean)formShowParameter.getCustomParam("employeeself");
        // The service writes into showDys, the model's live entry collection, so its rows show up
        // in the grid without a separate setValue.
        SERVICE.analysisPageEntityType(this.getView(),mobFormId, pcFormId, showDys, self);

    }

    @Override
    public void click(EventObject evt){
        // 确定按钮：返回选中的分录行

        super.click(evt);
        Control source = (Control) evt.getSource();
        String btnKey = source.getKey();
        if("btnok".equals(btnKey)){
            // 选中一个属性来编辑了
            DynamicObjectCollection retData = new DynamicObjectCollection();
            EntryGrid entryGrid = this.getView().getControl("entryentity");
            int[] selectRows = entryGrid.getSelectRows();
            DynamicObjectCollection dynamicObjects = this.getModel().getEntryEntity("entryentity");
            if(selectRows != null && selectRows.length > 0) {
                for (int selectRow : selectRows) {
                    // 获取选中的分录行
                    DynamicObject objectSelected = dynamicObjects.get(selectRow);
                    // 获取到点击的了
                    retData.add(objectSelected);
                }
                Map<String, Object> map = new HashMap<>();
                map.put("data", retData);
                this.getView().returnDataToParent(map);
            }
            this.getView().close();
        }
    }
}
