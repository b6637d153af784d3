/*
 * Fills the field grid for this picker from the data entity, then hands the rows the user picks
 * back to the form that opened it. Before binding, FieldAnalysisService reads the view and fills
 * the "entryentity" grid. If that fails, the error is only logged, so the form still opens. When
 * "btnok" is clicked, the selected grid indexes are mapped to rows of the model's entry
 * collection. Those rows go back to the parent under the key "data", and the view is closed.
 */
package kd.sihc.soebs.formplugin.web.cadre.fileview.web.config;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sihc.soebs.business.cadre.file.viewconfig.FieldAnalysisService;

/**
 *信息项配置界面基于数据实体的信息项解析界面
 */
public final class FieldAnalysisPlugin extends HRDynamicFormBasePlugin {
    private static final Log LOGGER = LogFactory.getLog(FieldAnalysisPlugin.class);
    /**
     * Each plugin instance has its own service object, created along with the plugin.
     */
    private FieldAnalysisService FIELD_SERVICE = new FieldAnalysisService();

    @Override
    public void registerListener(EventObject eventObject){

        // 注册按钮点击监听
        super.registerListener(eventObject);
        this.addClickListeners("btnok");
    }
    /**
     * 实体信息项数据绑定
     * @param args 事件参数
     */
    @Override
    public void beforeBindData(EventObject args){

        super.beforeBindData(args);
        try{
            // The exception is caught and logged rather than rethrown, so a failed analysis leaves
            // the grid as the service left it instead of blocking the form.
            FIELD_SERVICE.analysisDataEntityType(this.getView());
        }catch(Exception ex){
            LOGGER.error("analysisDataEntityType_error", ex);
        }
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
            DynamicObjectCollection dynamicObjects = this.getModel().getEntryEntity("entryentity");
            EntryGrid entryGrid = this.getView().getControl("entryentity");
            int[] selectRows = entryGrid.getSelectRows();
            // If no row is selected, nothing is returned to the parent, but the view is still
            // closed below.
            if(selectRows != null && selectRows.length>0){
                for(int selectRow:selectRows){
                    // 获取选中的分录行
                    if(dynamicObjects!= null && dynamicObjects.size()!=0){
                        // The grid's selected index is used directly as a position in the model
                        // collection, so grid rows and model rows must stay in the same order.
                        DynamicObject objectSelected = dynamicObjects.get(selectRow);
                        // 获取到点击的了
                        retData.add(objectSelected);
                    }
                }
                Map<String, Object> map = new HashMap<>();
                map.put("data", retData);
                this.getView().returnDataToParent(map);
            }
            this.getView().close();
        }

    }
}
