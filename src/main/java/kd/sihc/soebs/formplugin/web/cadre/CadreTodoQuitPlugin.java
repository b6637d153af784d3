/*
 * Gives a quit type and quit reason to cadre to-do records and runs the "cadrequit" operation on
 * them. The form opens with a "cadreFileId" array holding soebs_cadretodolist ids, one entry row
 * each. Clicking "labelap" copies the header quit type and reason into every row. After "ok"
 * succeeds the user must confirm; on Yes, each row's values go in as an operate-option variable
 * keyed by global person id, and the result is shown on the parent, which is then refreshed.
 */
package kd.sihc.soebs.formplugin.web.cadre;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sihc.soebs.common.constants.cadrefile.CadreFileQuitConstants;
import kd.sihc.soebs.common.util.PropUtils;

/**
 * 干部退出
 *
 */
public final class CadreTodoQuitPlugin extends HRDynamicFormBasePlugin implements CadreFileQuitConstants {

    /**
     * Ids in "cadreFileId" are loaded as soebs_cadretodolist ids. Each row stores the to-do id and
     * the employee's global person id, which later keys that row's quit data.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        JSONArray idArr = (JSONArray) showParameter.getCustomParam("cadreFileId");
        if (CollectionUtils.isEmpty(idArr)) {
            return;
        }
        List<Long> idList = new ArrayList<>(idArr.size());
        for (int i = 0; i < idArr.size(); i++) {
            idList.add(idArr.getLong(i));
        }

        // 创建分录及关联字段
        TableValueSetter tableValueSetter = new TableValueSetter();
        // Rows follow the order of the query result, not the order of the ids passed in; ids that
        // match nothing add no row.
        DynamicObject[] dynamicObjects = HRBaseServiceHelper.create("soebs_cadretodolist").loadDynamicObjectArray(new QFilter[]{new QFilter("id",
                QCP.in, idList)});
        for (DynamicObject dy : dynamicObjects) {
            tableValueSetter.addField("cadretodolist", dy.get("id"));
            tableValueSetter.addField("globalpersonid", dy.get("employee.globalperson.id"));
        }
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        model.batchCreateNewEntryRow("entryentity", tableValueSetter);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // The confirm box appears only if the "ok" operation itself succeeded.
        if (HRStringUtils.equals(operateKey, "ok")) {
            OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
            if (!operationResult.isSuccess()) {
                return;
            }
            this.getView().showConfirm(ResManager.loadKDString("干部退出后，已选在任干部档案将失效，确定继续操作？", "CadreFileQuitPlugin_0",
                    "sihc-soebs-formplugin"), MessageBoxOptions.OKCancel, new ConfirmCallBackListener("btnok", this));
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        if (HRStringUtils.equals(callBackId, "btnok")) {
            // Cancel closes the form without running the quit; only Yes runs the operation below.
            if (result == MessageBoxResult.Cancel) {
                this.getView().close();
            }
            if (result == MessageBoxResult.Yes) {
                DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
                OperateOption operateOption = OperateOption.create();
                // One map is reused for every row. Both keys are overwritten before each
                // serialisation, so each variable holds its own row's values; for example, type 5
                // with reason "r" gives {"quittype":5,"quitreason":"r"}. Two rows with the same
                // global person id leave only the later row's values.
                Map<String, Object> map = Maps.newHashMapWithExpectedSize(3);
                for (DynamicObject dynamicObject : entryEntity) {
                    long type = dynamicObject.getLong("detailquittype_id");
                    Object reason = dynamicObject.get("detailquitreason");
                    map.put("quittype", type);
                    map.put("quitreason", reason);
                    operateOption.setVariableValue(dynamicObject.getString("globalpersonid"), JSONObject.toJSONString(map));
                }
                // 获取当前界面所属应用ID
                operateOption.setVariableValue("currbizappid", this.getView().getFormShowParameter().getCheckRightAppId());
                // The operation runs on each row's linked to-do id, not on the entry rows
                // themselves.
                OperationResult operationResult = OperationServiceHelper.executeOperate("cadrequit",
                        "soebs_cadretodolist", entryEntity.stream()
                                .map(dy -> dy.getLong(PropUtils.getIdDot("cadretodolist")))
                                .toArray(), operateOption);
                if (operationResult.isSuccess()) {
                    this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("干部退出成功。", "CadreTodoQuitPlugin_0",
                            "sihc-soebs-formplugin"));
                } else {
                    this.getView().getParentView().showOperationResult(operationResult,
                            ResManager.loadKDString("干部退出", "CadreTodoQuitPlugin_1", "sihc-soebs-formplugin"));
                }
                // Refreshes the parent list, then sendFormAction sends the parent's notification
                // and refresh to the client before this form closes.
                this.getView().getParentView().invokeOperation("refresh");
                this.getView().sendFormAction(this.getView().getParentView());
                this.getView().close();
            }
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[]{"labelap"});
    }

    /**
     * A click on "labelap" overwrites every row's quit reason and type with the header values,
     * including rows already filled by hand.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        if (HRStringUtils.equals("labelap",source.getKey())){
            // 退出原因和退出方式
            Object reason = this.getModel().getDataEntity(true).get("quitreason");
            Object type = this.getModel().getDataEntity(true).get("quittype");
            DynamicObjectCollection dot = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
            for (int i = 0; i <dot.size() ; i++) {
                this.getModel().setValue("detailquitreason",reason,i);
                this.getModel().setValue("detailquittype",type,i);
            }
        }
    }
}
