/*
 * Lets the user hand cadre files over to another managing organization. On open it fills the entry
 * grid with one row per requested active file and that file's current manage org. The manage org
 * picker is limited to the ids returned by ManageOrgService. After a successful "ok" the user must
 * confirm. On Yes it maps files to person ids, runs a certificate check on those persons, and
 * executes "dotransmit" on soebs_cadrefile, passing the chosen org per person. The "cadreFileId"
 * custom parameter is read both when the data is created and in the confirm callback.
 */
package kd.sihc.soebs.formplugin.web.cadre.operate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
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
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sihc.soebs.business.application.cert.ISIHCCertApplicationService;
import kd.sihc.soebs.business.application.impl.cert.SIHCCertApplicationServiceImpl;
import kd.sihc.soebs.business.domain.manageorg.ManageOrgService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.business.util.CertPromptUtil;
import kd.sihc.soebs.common.constants.cadrefile.CadreFileTransmitConstants;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;
import kd.sihc.soebs.common.enums.cert.HRCertPromptInfoTypeEnum;
import kd.sihc.soebs.common.util.PropUtils;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 干部档案转交插件
 */
public final class CadreFileTransmitPlugin extends HRDynamicFormBasePlugin
        implements CadreFileTransmitConstants, BeforeF7SelectListener {
    @Override
    public void registerListener(EventObject e) {
        //注册事件，供打开时触发
        super.registerListener(e);
        BasedataEdit manageOrg = (BasedataEdit) this.getControl("manageorg");
        manageOrg.setF7BatchFill(false);//禁用批量填充
        // Registering this plugin as the F7 listener is what routes picker opening through
        // beforeF7Select, where the org list gets filtered.
        manageOrg.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        //获取通过CustomParam传递过来的参数（干部档案id）
        JSONArray idArr = (JSONArray) showParameter.getCustomParam("cadreFileId");
        // A missing or empty id list leaves the grid without rows.
        if (CollectionUtils.isEmpty(idArr)) {
            return;
        }
        // 批量设置分录数据
        TableValueSetter tableValueSetter = new TableValueSetter();
        String selectProperties = String.join(",", "cadrefile", "manageorg");
        // Only files with business status "1" are loaded, so ids of other files are dropped
        // silently and the grid can have fewer rows than ids passed in.
        DynamicObject[] dynamicObjects = HRBaseServiceHelper.create("soebs_cadrefile").load(selectProperties,
                new QFilter[]{new QFilter("id", "in", idArr.toJavaList(Long.class)),
                new QFilter("businessstatus", "=", "1")});
        for (DynamicObject dy : dynamicObjects) {
            // Each file adds one value to both columns, so row n pairs the nth file with its
            // current manage org, which the user may then change.
            tableValueSetter.addField("cadrefile", new Object[]{dy.get("id")})
                    .addField("manageorg", new Object[]{dy.get(PropUtils.getIdDot("manageorg"))});
        }
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // All collected rows are created in one batch call, in the order they were added.
        model.batchCreateNewEntryRow("entryentity", tableValueSetter);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Other operation keys fall through with no extra handling.
        if (HRStringUtils.equals(operateKey, "ok")) {
            OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
            // A failed "ok" operation skips the confirmation, so nothing is transferred.
            if (!operationResult.isSuccess()) {
                return;
            }
            // 档案转交后，已选在任干部档案将不再由你管理，确定继续操作？
            this.getView().showConfirm(ResManager.loadKDString("档案转交后，已选在任干部档案将不再由你管理，确定继续操作？",
                            "CadreFileTransmitPlugin_0", "sihc-soebs-formplugin"),
                    MessageBoxOptions.OKCancel, new ConfirmCallBackListener("okConfirm", this));
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        if (HRStringUtils.equals(callBackId, "okConfirm")) {
            // Cancel closes the form, and the transfer below runs only on Yes.
            if (result == MessageBoxResult.Cancel) {
                this.getView().close();
            }
            // 获取参数
            JSONArray idArr = (JSONArray) this.getView().getFormShowParameter().getCustomParam("cadreFileId");
            if (CollectionUtils.isEmpty(idArr)) {
                return;
            }
            // CadreFile2PidMapping 干部档案为key，pid为value。
            // EmployeeIdMapping pid为key, employeeID为value的Map;
            // 档案Id 对应 employee 对应的 globalperson 的 id
            Pair<Map<Long, Long>, Map<Long, Long>> mapMapPair = getCadreFile2PidMapping(idArr.toJavaList(Long.class));
            Map<Long, Long> cadreFile2PidMapping = mapMapPair.getLeft();

            if (result == MessageBoxResult.Yes) {
                //转交处理
                DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
                // Rows are keyed by the person of their file, and duplicates keep the first row.
                // For example, if files 11 and 12 both belong to person 7 with orgs 500 and 600,
                // the result is {7: 500}.
                Map<Long, Long> newManageOrgMap = entryEntity.stream().collect(
                        Collectors.toMap(
                                dy -> cadreFile2PidMapping.get(dy.getLong(PropUtils.getIdDot("cadrefile"))),
                                dy -> dy.getLong(PropUtils.getIdDot("manageorg")), (v1, v2) -> v1));

                OperateOption option = OperateOption.create();
                // The new org map is passed to the operation as a JSON string option, alongside
                // the current app id.
                option.setVariableValue("newManageOrg", JSON.toJSONString(newManageOrgMap));
                //当前app
                option.setVariableValue("currbizappid",  this.getView().getFormShowParameter().getCheckRightAppId());



                //进行资格证校验
                List<Long> pidList = new ArrayList<>(cadreFile2PidMapping.values());
                // The list is empty when no requested file was active, and then the certificate
                // check is skipped.
                if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(pidList)) {
                    String optName = ResManager.loadKDString("转交档案","AppEdiFormListPlugin_1", "sihc-soebs-formplugin");
                    ISIHCCertApplicationService CERT_SERVICE = ServiceFactory.getService(SIHCCertApplicationServiceImpl.class);
                    CertResDTO<String> certResDTO = CERT_SERVICE.verifyCertByPid("358CTM781OMD", "soebs_cadrefile",
                            pidList, optName);
                    // A failed certificate check opens its prompt in the parent view and closes
                    // this form, so "dotransmit" is never executed.
                    if (certResDTO != null && !certResDTO.getSuccess()) {
                        FormShowParameter showParameter = CertPromptUtil.getCertVerifyFSParameterWithRes(certResDTO, optName, mapMapPair.getRight());
                        this.getView().getParentView().showForm(showParameter);
                        this.getView().close();
                        //快速返回，不进行接下来的操作
                        return;
                    } else if (certResDTO != null && certResDTO.getSuccess() && !HRCertPromptInfoTypeEnum.NORMAL.getName().equals(certResDTO.getResult())) {
                        FormShowParameter showParameter = CertPromptUtil.getCertCountFormShowParameter((String) certResDTO.getResult());
                        this.getView().getParentView().showForm(showParameter);

                    }
                }


                // The ids sent to "dotransmit" come from the grid rows, not from the original
                // parameter.
                OperationResult operationResult = OperationServiceHelper.executeOperate("dotransmit", "soebs_cadrefile",
                        entryEntity.stream().map(dy -> dy.getLong(PropUtils.getIdDot("cadrefile"))).toArray(), option);
                // The parent receives the whole operation result before this form closes.
                this.getView().returnDataToParent(operationResult);
                this.getView().close();
            }
        }
    }

    /**
     * 干部档案和person的pid,person对应的employeeId
     */
    private Pair<Map<Long, Long>, Map<Long, Long>> getCadreFile2PidMapping(List<Long> cadreFileIdList) {
        // queryOriginalArray returns flat rows, so the dotted field names are read back directly
        // by getLong below.
        DynamicObject[] dynamicObjects = HRBaseServiceHelper.create("soebs_cadrefile").queryOriginalArray(
                String.join(",", "employee.globalperson.id", "id", "employee.id"),
                new QFilter[]{new QFilter("id", "in", cadreFileIdList),
                        new QFilter("businessstatus", "=", "1")});
        // When several files share one person, the first employee id met for that person is kept.
        Map<Long, Long> pidEmployeeIdMapping = Arrays.stream(dynamicObjects)
                .collect(Collectors.toMap(dy -> dy.getLong("employee.globalperson.id"),
                        dy -> dy.getLong("employee.id"), (v1, v2) -> v1));
        // Each active file id maps to its person id, and inactive ids are absent, so lookups on
        // them return null.
        Map<Long, Long> cadreIdPidMapping = Arrays.stream(dynamicObjects).collect(Collectors.toMap(
                dy -> dy.getLong("id"), dy -> dy.getLong("employee.globalperson.id"), (v1, v2) -> v1));
        return Pair.of(cadreIdPidMapping, pidEmployeeIdMapping);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String name = evt.getProperty().getName();
        // Only the manage org field is altered, and other F7 fields open unchanged.
        if (HRStringUtils.equals(name, "manageorg")) {
            FormShowParameter showParameter = evt.getFormShowParameter();
            // These custom parameters are passed through to the org list form; the project id list
            // is sent as a JSON string.
            showParameter.setCustomParam("struct_project_is_to_all_areas", Boolean.TRUE.toString());
            List<Long> ids = Collections.singletonList(1040L);
            showParameter.setCustomParam("struct_project_ids", SerializationUtils.toJsonString(ids));
            ListShowParameter listShowParameter = (ListShowParameter) showParameter;
            ListFilterParameter listFilterParameter = new ListFilterParameter();
            // The org list is limited to the ids from getManageOrgByRef, so only those orgs can be
            // chosen as the new manager.
            listFilterParameter.setQFilters(Collections.singletonList(new QFilter("id", "in", ManageOrgService.getInstance().getManageOrgByRef())));
            listShowParameter.setListFilterParameter(listFilterParameter);
        }
    }
}
