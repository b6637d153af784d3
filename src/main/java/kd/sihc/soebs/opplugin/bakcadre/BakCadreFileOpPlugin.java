/*
 * Dispatches on the operation key inside the transaction. The keys are tested one after another,
 * and each one hands its options to BakCadreFileService. Refusals come back as a map from primary
 * key to message and are added to the operation result's error list. The date helper is also used
 * by the reserve to-do pool plug-in.
 */
package kd.sihc.soebs.opplugin.bakcadre;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreFileService;

/**
 * The operations of the reserve-cadre files (soebs_bakcadrefile): saving a new file with its first
 * period (savebak: options backFileId, childEntity, serialized, attachmentData, JSON), postponing the expiry
 * (expiration: options reason, as JSON, and period in months) and exiting the reserve directly
 * (deletebakcadre: options exittype, serialized, appsituation, reason, removebakappid, bakexitdate).
 */
public class BakCadreFileOpPlugin extends AbstractOperationServicePlugIn {
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        if ("expiration".equals(e.getOperationKey())) {
            // The reason is sent as a JSON string. The default text null parses to null, so a
            // missing option counts as empty.
            String reason = JSON.parseObject(getOption().getVariableValue("reason", "null"), String.class);
            String period = getOption().getVariableValue("period", "null");
            // The period must be all digits: 6 passes, while 6.5, -1 or a missing option (the
            // default text null) fails.
            if (HRStringUtils.isEmpty(reason) || !period.matches("\\d+")) {
                String message = ResManager.loadKDString("请填写延期原因和延期期限。", "BakCadreFileOpPlugin_0", "sihc-soebs-opplugin",
                    new Object[0]);
                // Every selected file gets the same message, and nothing is postponed.
                for (Object pk : Arrays.stream(e.getDataEntities()).map(file -> file.getPkValue()).toArray()) {
                    getOperationResult().getAllErrorOrValidateInfo().add(new OperateInfo(pk, message));
                }
                return;
            }
            Map<Object, String> refused = BakCadreFileService.postpone(e.getDataEntities(), reason, Integer.parseInt(period));
            refused.forEach((pk, message) -> getOperationResult().getAllErrorOrValidateInfo().add(new OperateInfo(pk, message)));
        }
        if ("savebak".equals(e.getOperationKey())) {
            // Only the first entity is saved as the new file. childEntity is a Base64-serialized
            // DynamicObject, and a missing attachmentData parses from {} to an empty map.
            BakCadreFileService.saveBak(e.getDataEntities()[0], Long.parseLong(getOption().getVariableValue("backFileId")),
                (DynamicObject) SerializationUtils.deSerializeFromBase64(getOption().getVariableValue("childEntity")),
                JSON.parseObject(getOption().getVariableValue("attachmentData", "{}"),
                    new TypeReference<Map<String, List<Map<String, Object>>>>() {
                    }));
        }
        if ("deletebakcadre".equals(e.getOperationKey())) {
            String exitType = getOption().getVariableValue("exittype");
            // exittype arrives Base64-serialized and is passed on deserialized. When it is absent,
            // null is passed.
            BakCadreFileService.exit(e.getDataEntities(), date(getOption().getVariableValue("bakexitdate")),
                exitType == null ? null : SerializationUtils.deSerializeFromBase64(exitType), getOption().getVariableValue("appsituation"),
                getOption().getVariableValue("reason"), getOption().getVariableValue("removebakappid"));
        }
    }

    /** An exit date sent as "yyyy-MM-dd HH:mm:ss"; null when none or unreadable. */
    static Date date(String text) {
        try {
            return text == null ? null : HRDateTimeUtils.parseDate(text, "yyyy-MM-dd HH:mm:ss");
        } catch (ParseException ex) {
            return null;
        }
    }
}
