/*
 * Lets the user edit the multilingual name of an info group and returns the new name to the
 * opener. The opener passes the current name as a JSONObject keyed by language under
 * "maingroupname", plus the group number under "maingroupnumber". Before binding, the old name is
 * copied into the form. On "btnok", the new name is rejected if its current-locale text is empty,
 * or if no language value differs from the old one. Otherwise the name is returned as a JSON
 * string together with the unchanged number, and the dialog closes.
 */
package kd.sihc.soebs.formplugin.web.cadre.fileview.web.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public final class InfoGroupEditNamePlugin extends HRDynamicFormBasePlugin {



    @Override
    public void registerListener(EventObject object){
        super.registerListener(object);
        this.addClickListeners("btnok");
    }

    @Override
    public void beforeBindData(EventObject eventObject){

        super.beforeBindData(eventObject);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // When no name was passed, the field stays empty, which marks a new group rather than an
        // edited one.
        JSONObject infoGroupName = (JSONObject) formShowParameter.getCustomParam("maingroupname");
        if(infoGroupName != null){
            // 编辑过的
            this.getModel().setValue("maingroupname", infoGroupName);
        }

    }

    // 点击按钮，返回修改后的组名
    @Override
    public void click(EventObject evt){

        super.click(evt);
        Control source = (Control)evt.getSource();
        if("btnok".equals(source.getKey())){
            // 确认按钮事件处理,如果组名为空，或者与传入的旧组名相比未变化，则提示并不返回
            ILocaleString newName = this.getModel().getDataEntity().getLocaleString("maingroupname");
            // Only the value for the current locale is checked. A name filled in other languages
            // but blank in the current one is still rejected.
            if(HRStringUtils.isEmpty(newName.getLocaleValue())){
                // 新名称为空

                this.getView().showTipNotification(ResManager.loadKDString("请确认修改信息组名称。",
                        "InfoGroupNamePopPlugin_0", "sihc-soebs-formplugin" ));

                return;
            }

            // 对比已传入的老的maingroupname
            boolean isChange = false;
            JSONObject oldName = (JSONObject)this.getView().getFormShowParameter().getCustomParam("maingroupname");
            // With no old name passed in, the change check is skipped and any non-empty name is
            // accepted.
            if(oldName != null) {
                for (Map.Entry<String, String> entry : newName.entrySet()) {
                    if(!"GLang".equals(entry.getKey())) {
                        // Null values and the "GLang" key are skipped, and the comparison ignores
                        // case, so changing "abc" to "ABC" counts as no change. Example: old
                        // {zh_CN: X} and new {zh_CN: X, en_US: "Basic"} gives
                        // oldName.getString("en_US") = null, so "Basic" is a change.
                        if (entry.getValue() != null && !entry.getValue().equalsIgnoreCase(oldName.getString(entry.getKey()))) {
                            isChange = true;
                            break;
                        }
                    }
                }

                if (!isChange) {
                    this.getView().showTipNotification(ResManager.loadKDString("请确认修改信息组名称。",
                            "InfoGroupNamePopPlugin_0", "sihc-soebs-formplugin"));
                    return;
                }
            }

            // 解析多语言字段为json 【不能用getDataEntity().getString】
            String nameStr = JSON.toJSONString(newName);
            // The group number is passed through untouched so the parent can tell which group the
            // returned name belongs to.
            String number = (String)this.getView().getFormShowParameter().getCustomParam("maingroupnumber");
            Map<String, Object> retMap = new HashMap<>(2);
            retMap.put("maingroupname", nameStr);
            retMap.put("maingroupnumber", number);
            this.getView().returnDataToParent(retMap);
            this.getView().close();
        }
    }
}
