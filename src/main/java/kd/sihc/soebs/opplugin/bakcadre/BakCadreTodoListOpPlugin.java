/*
 * Branches on the operation key inside the transaction and hands the selected to-dos to
 * BakCadreTodoListDomainService. The exit date is read through BakCadreFileOpPlugin.date, so it
 * uses the same pattern and also becomes null on failure.
 */
package kd.sihc.soebs.opplugin.bakcadre;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreTodoListDomainService;

/**
 * The operations of the reserve change to-do pool (soebs_bakcadretodolist): ignoring to-dos
 * (ignore: option reason, as JSON; no reason, no ignoring) and exiting their people from the
 * reserve (remove: options reason, exitTypeId, appsituation, bakexitdate, removebakappid).
 */
public class BakCadreTodoListOpPlugin extends AbstractOperationServicePlugIn {
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] todos = e.getDataEntities();
        if ("ignore".equals(e.getOperationKey())) {
            // The default text null parses to null, which counts as no reason.
            String reason = JSON.parseObject(getOption().getVariableValue("reason", "null"), String.class);
            if (HRStringUtils.isEmpty(reason)) {
                // Each to-do then gets the same error, and none is ignored.
                for (DynamicObject todo : todos) {
                    getOperationResult().getAllErrorOrValidateInfo().add(new OperateInfo(todo.getPkValue(),
                        ResManager.loadKDString("请填写忽略原因。", "BakCadreTodoListOpPlugin_0", "sihc-soebs-opplugin", new Object[0])));
                }
                return;
            }
            BakCadreTodoListDomainService.getInstance().ignore(todos, reason);
        }
        if ("remove".equals(e.getOperationKey())) {
            String exitTypeId = getOption().getVariableValue("exitTypeId");
            // Here the exit type arrives as an id and is loaded from soebs_bakexittype, whereas
            // the file plug-in receives it serialized. When there is no id, null is passed.
            BakCadreTodoListDomainService.getInstance().remove(todos, BakCadreFileOpPlugin.date(getOption().getVariableValue("bakexitdate")),
                exitTypeId == null ? null : new HRBaseServiceHelper("soebs_bakexittype").loadSingle(Long.valueOf(exitTypeId)),
                getOption().getVariableValue("appsituation"), getOption().getVariableValue("reason"),
                getOption().getVariableValue("removebakappid"));
        }
    }
}
