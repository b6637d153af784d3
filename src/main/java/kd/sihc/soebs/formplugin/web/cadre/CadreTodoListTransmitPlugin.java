/*
 * Dialog that transfers pending cadre to-do items to another managing organization.
 * afterCreateNewData loads the to-do items with status "1" named by the "cadreFileId" parameter
 * and matches each one to a current-version cadre file through the global person id. It fills one
 * row per match, with the suggested and the editable target organization. After a successful "ok"
 * operation the user confirms. confirmCallBack then checks that every row is still pending and
 * returns either an error or the new organization mappings and the row ids to the parent page.
 * beforeF7Select limits the organizations offered for "targetmanageorg".
 */
package kd.sihc.soebs.formplugin.web.cadre;

import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sihc.soebs.business.domain.manageorg.ManageOrgService;
import kd.sihc.soebs.common.constants.cadrefile.CadreFileTransmitConstants;
import kd.sihc.soebs.common.util.PropUtils;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 任干部档案转交表单插件
 */
public final class CadreTodoListTransmitPlugin extends HRDynamicFormBasePlugin
    implements CadreFileTransmitConstants, BeforeF7SelectListener {
    @Override
    public void registerListener(final EventObject e) {
        super.registerListener(e);
        // 目标管理机构监听
        BasedataEdit manageOrg = this.getControl("targetmanageorg");
        // Turns off batch fill, so the organization picker does not fill several rows from one
        // selection.
        manageOrg.addBeforeF7SelectListener(this);
        manageOrg.setF7BatchFill(false);
    }

    private Object[] getIdArr() {
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        // The parameter is read as a JSONArray of to-do ids. A missing or empty array gives an
        // empty result.
        JSONArray idArr = (JSONArray)showParameter.getCustomParam("cadreFileId");
        if (CollectionUtils.isEmpty(idArr)) {
            return new Object[0];
        }
        return idArr.toArray();
    }

    private DynamicObject[] getEntryDOArrFromDB() {
        Object[] idArr = getIdArr();
        // Returns early for no ids, so no query runs with an empty "in" list.
        if (idArr.length == 0) {
            return new DynamicObject[0];
        }
        // Only to-do items whose operatestatus is "1" are loaded; items in any other status are
        // left out of the dialog.
        return Arrays.stream(HRBaseServiceHelper.create("soebs_cadretodolist")
            .load("id,employee.globalperson.id,targetmanageorg",
                new QFilter[]{new QFilter("id", "in", Arrays.asList(idArr)), new QFilter("operatestatus", "=", "1")}))
            .toArray(DynamicObject[]::new);
    }

    /**
     * 获取待办实体单据id
     * @return 待办实体id
     */
    private Object[] getEntryBillId(){
        // Row "id" values are the to-do ids written in afterCreateNewData.
        return getModel().getEntryEntity("entryentity").stream().map(dy -> dy.getLong("id")).toArray();
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        TableValueSetter tableValueSetter = new TableValueSetter();
        DynamicObject[] dynamicObjects = getEntryDOArrFromDB();
        // Collects the global person ids so that all current-version cadre files for these people
        // load in one query.
        List<Long> pIdList = Arrays.stream(dynamicObjects).map(dy -> dy.getLong("employee.globalperson.id")).collect(Collectors.toList());
        DynamicObject[] cadreFileDOArr =
            HRBaseServiceHelper.create("soebs_cadrefile")
                .loadDynamicObjectArray(new QFilter[]{new QFilter("employee.globalperson.id", "in", pIdList), new QFilter("iscurrentversion", "=", "1")});
        for(DynamicObject dy : dynamicObjects){
            // Takes the first cadre file with the same global person id. A to-do with no such file
            // gets no row. The "id" field keeps the to-do id for the later status check, and
            // "sysadvicemanageorg" keeps the to-do's original target organization id next to the
            // editable "targetmanageorg".
            Arrays.stream(cadreFileDOArr).filter(cadreFileDO -> cadreFileDO.getLong("employee.globalperson.id") == dy.getLong("employee.globalperson.id")).findFirst().
                ifPresent(cadreFileDO -> tableValueSetter.addField("cadrefile", cadreFileDO.get("id"))
                    .addField("id", dy.getLong("id"))
                    .addField("sysadvicemanageorg", dy.getLong(PropUtils.getIdDot("targetmanageorg")))
                    .addField("targetmanageorg", dy.get(PropUtils.getIdDot("targetmanageorg"))));
        }

        AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
        // All rows are created in one batch from the values collected above.
        model.batchCreateNewEntryRow("entryentity", tableValueSetter);
    }

    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (HRStringUtils.equals(operateKey, "ok")) {
            OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
            // The confirmation only appears after the "ok" operation succeeds. Its answer arrives
            // in confirmCallBack under the id "okConfirm".
            if (!operationResult.isSuccess()) {
                return;
            }
            this.getView().showConfirm(
                ResManager.loadKDString("档案转交后，已选在任干部档案将不再由你管理，确定继续操作？", "CadreFileTransmitPlugin_0", "sihc-soebs-formplugin", new Object[0]),
                MessageBoxOptions.OKCancel, new ConfirmCallBackListener("okConfirm", this));
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        if (HRStringUtils.equals(callBackId, "okConfirm")){
            if (result == MessageBoxResult.Cancel){
                this.getView().close();
            }
            // Rebuilds the mappings from the database, again with status "1" items only. Left maps
            // to-do id to global person id, and right maps global person id to "employee.id".
            Pair<Map<Long, Long>, Map<Long, Long>> cadreFile2PidPair =
                getCadreFile2PidMapping();
            Map<Long, Long> cadreFile2PidMapping = cadreFile2PidPair.getLeft();
            if (result == MessageBoxResult.Yes){
                DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
                // Reloads the to-do items by row id, so status changes made since the dialog
                // opened are detected.
                DynamicObject[] cadreTodoListDOArr = HRBaseServiceHelper.create("soebs_cadretodolist").loadDynamicObjectArray(entryEntity.stream().map(dy -> dy.getLong("id")).toArray());
                 if(Arrays.stream(cadreTodoListDOArr)
                    .anyMatch(dy -> !HRStringUtils.equals(dy.getString("operatestatus"), "1"))){
                    Map<String, Object> data = Maps.newHashMapWithExpectedSize(2);
                    data.put("error", ResManager.loadKDString("仅允许操作待处理的数据。", "CadreTodoListTransmitPlugin_0", "sihc-soebs-formplugin", new Object[0]));
                    this.getView().returnDataToParent(data);
                    this.getView().close();
                } else {
                    // Example: a row with to-do id 7 maps to person 100 with target organization
                    // 55 and becomes 100 → 55. When two rows map to the same person, the first
                    // row's organization is kept.
                    Map<Long, Long> newManageOrgMap = entryEntity.stream().collect(Collectors.toMap(dy -> cadreFile2PidMapping.get(dy.getLong("id")), dy -> dy.getLong(PropUtils.getIdDot("targetmanageorg")), (v1, v2) -> v1));
                    Map<String, Object> data = Maps.newHashMapWithExpectedSize(2);
                    data.put("newManageOrgMap", newManageOrgMap);
                    data.put("newPidEmployeeIdMap", cadreFile2PidPair.getRight());
                    data.put("id",this.getEntryBillId());
                    this.getView().returnDataToParent(data);
                    this.getView().close();
                }
            }
        }
    }

    private Pair<Map<Long, Long>, Map<Long, Long>> getCadreFile2PidMapping() {
        DynamicObject[] dynamicObjects = getEntryDOArrFromDB();
        // Both maps keep the first value on duplicate keys, so two items for the same person or id
        // do not throw.
        Map<Long, Long> pidEmployeeIdMapping = Arrays.stream(dynamicObjects).collect(Collectors.toMap(dy -> dy.getLong("employee.globalperson.id"), dy -> dy.getLong("employee.id"), (v1,v2)->v1));
        Map<Long, Long> cadreIdPidMapping = Arrays.stream(dynamicObjects).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getLong("employee.globalperson.id"), (v1, v2)->v1));
        return Pair.of(cadreIdPidMapping, pidEmployeeIdMapping);
    }
    /**
     * 目标管理机构F7选择前过滤
     */
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // Only the "targetmanageorg" picker is filtered; other F7 fields pass through unchanged.
        String name = evt.getProperty().getName();
        if (HRStringUtils.equals(name, "targetmanageorg")) {
            FormShowParameter showParameter = evt.getFormShowParameter();
            // Sets the structure project parameters for the picker: the "all areas" flag and a
            // one-element id list serialized to JSON.
            showParameter.setCustomParam("struct_project_is_to_all_areas", "true");
            List<Long> ids = Collections.singletonList(1040L);
            showParameter.setCustomParam("struct_project_ids", SerializationUtils.toJsonString(ids));
            // The cast assumes this F7 opens as a list form. The id "in" filter restricts choices
            // to the organizations returned by ManageOrgService.getManageOrgByRef.
            ListShowParameter show_parameter = (ListShowParameter) showParameter;
            ListFilterParameter listFilterParameter = new ListFilterParameter();
            listFilterParameter.setQFilters(
                Collections.singletonList(new QFilter("id", "in", ManageOrgService.getInstance().getManageOrgByRef())));
            show_parameter.setListFilterParameter(listFilterParameter);
        }
    }
}
