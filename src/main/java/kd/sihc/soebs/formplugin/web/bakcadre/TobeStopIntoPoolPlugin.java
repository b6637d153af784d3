/*
 * Runs the 终止入库 confirmation dialog, which is opened over a list view and receives the selected
 * ids as the custom parameter "ids". The permission pre-check is redirected to the parent list's
 * entity, using operation stopinto on those ids. The confirm operation forwards the same ids
 * through its operate option, and the after-operation step is keyed to confirm. When a result
 * covers more than one record, the error or validation message for each matching record is
 * replaced with that record's fullname and a fixed notice.
 */
package kd.sihc.soebs.formplugin.web.bakcadre;

import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.sihc.soebs.business.domain.bakcadre.ResearchPlanDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.domain.bakcadre.TobeIntoPoolFileDomainService;
import kd.sihc.soebs.business.form.SoeAbstractFormPlugin;
import kd.sihc.soebs.business.form.events.BeforeCheckAuthorEventArgs;
import kd.sihc.soebs.business.form.events.PreAfterDoOperationEventArgs;
import kd.sihc.soebs.business.queryservice.ResearchTaskQueryService;
import kd.sihc.soebs.business.queryservice.ResearcherQueryService;
import kd.sihc.soebs.business.queryservice.TobeIntoPoolFileQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * 终止入库
 */
public final class TobeStopIntoPoolPlugin extends SoeAbstractFormPlugin {
    private final TobeIntoPoolFileQueryService tobeIntoPoolFileQueryService = ServiceFactory.getService(TobeIntoPoolFileQueryService.class);
    private final TobeIntoPoolFileDomainService tobeIntoPoolFileDomainService = ServiceFactory.getService(TobeIntoPoolFileDomainService.class);
    /**
     * These services are static, so every plugin instance shares them, unlike the two final
     * instance fields above.
     */
    private static ResearchTaskQueryService researchTaskQueryService = ServiceFactory.getService(ResearchTaskQueryService.class);
    private static ResearcherQueryService researcherQueryService = ServiceFactory.getService(ResearcherQueryService.class);
    private static ResearcherDomainService researcherDomainService = ServiceFactory.getService(ResearcherDomainService.class);
    private static ResearchPlanDomainService researchPlanDomainService = ServiceFactory.getService(ResearchPlanDomainService.class);
    private static final String KEY_CONFIRM = "confirm";

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if (KEY_CONFIRM.equals(operateKey)) {
            // The ids travel as the custom parameter's string form, so the server-side operation
            // gets the same text the dialog was opened with, a JSON array such as [101,102].
            OperateOption operateOption = operate.getOption();
            FormShowParameter parameter = getView().getFormShowParameter();
            Object ids = parameter.getCustomParam("ids");
            operateOption.setVariableValue("ids", ids.toString());
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

    }

    /**
     * 该事件发生在校验操作权限之前，将预校验替换为对父列表选中数据的终止入库校验。
     */
    @Override
    public void beforeCheckAuthor(BeforeCheckAuthorEventArgs eventArgs) {
        super.beforeCheckAuthor(eventArgs);
        if ("sihc_precheck".equals(eventArgs.getOption().getOperateKey())) {
            eventArgs.setOperationKey("stopinto");
            // The parent view must be a list view. Its bill form id becomes the entity checked, so
            // permission is tested against the list's entity rather than the dialog's.
            eventArgs.setEntityNumber(((IListView) getView().getParentView()).getBillFormId());
            FormShowParameter parameter = getView().getFormShowParameter();
            Object ids = parameter.getCustomParam("ids");
            // ids is read as a JSON array of numbers, so "[101,102]" yields [101L, 102L], and the
            // check runs on exactly those records.
            List<Long> idList = JSONArray.parseArray(String.valueOf(ids), Long.class);
            eventArgs.setIds(idList.toArray());
        }
    }

    @Override
    public void preAfterDoOperation(PreAfterDoOperationEventArgs preAfterDoOperationEventArgs) {
        super.preAfterDoOperation(preAfterDoOperationEventArgs);
        // Keys the after-operation handling to confirm, the operation whose option carries the
        // ids.
        preAfterDoOperationEventArgs.setOperationKey(KEY_CONFIRM);
    }

    @Override
    public void updateOperationResult(OperationResult operationResult, String operationKey) {
        super.updateOperationResult(operationResult, operationKey);
        // 仅在多条结果时改写提示
        if (operationResult == null || operationResult.getBillCount() == 1) {
            return;
        }
        // Collects the primary key of each error or validation entry. A record with several
        // entries contributes its key several times.
        List<Object> pkValueList = Lists.newArrayListWithCapacity(operationResult.getBillCount());
        Optional.ofNullable(operationResult.getAllErrorOrValidateInfo()).ifPresent(errorValidate ->
                errorValidate.forEach(result -> {
                    OperateInfo operateInfo = (OperateInfo) result;
                    Object pkValue = operateInfo.getPkValue();
                    pkValueList.add(pkValue);
                }));
        // The overload looks up names for these keys and rewrites the messages in place.
        updateOperationResult(operationResult, pkValueList.toArray());
    }

    /**
     * @param primaryKeyValue 主键
     */
    public void updateOperationResult(OperationResult operationResult, Object[] primaryKeyValue) {
        // Every key must be a Long, or the cast fails.
        List<Long> selectIdList = new ArrayList<>(primaryKeyValue.length);
        for (Object id : primaryKeyValue) {
            selectIdList.add((Long) id);
        }
        // Maps record id to fullname for the records the query returns.
        Map<Object, String> certNumberMap = Maps.newHashMapWithExpectedSize(8);
        DynamicObject[] certificateObjList = tobeIntoPoolFileQueryService.queryByIds(selectIdList);
        for (DynamicObject certificateObj : certificateObjList) {
            certNumberMap.put(certificateObj.getLong("id"), certificateObj.getString("fullname"));
        }
        Optional.ofNullable(operationResult.getAllErrorOrValidateInfo()).ifPresent(errorValidate -> errorValidate.forEach(result -> {
            OperateInfo operateInfo = (OperateInfo) result;
            Object pkValue = operateInfo.getPkValue();

            // Lookup succeeds only when the entry's key is a Long equal to a queried id, because
            // the map keys come from getLong. For example, key 101L with fullname X gives X
            // followed by the fixed notice. Entries with no matching record keep their original
            // message.
            String name = certNumberMap.get(pkValue);
            if (name != null) {
                operateInfo.setMessage(name + "：该人员已生成过后备干部档案信息，无法终止。");
            }
        }));
    }
}
