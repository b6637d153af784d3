/*
 * Writes business operation logs through the platform log service: each entry has the form id, the
 * operation name, a description, the current user and org and the current time; one overload
 * builds the description from a result flag and a message, and the others take the description as
 * given.
 */
package kd.sihc.soebs.common.util;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.log.api.AppLogInfo;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 业务操作日志
 */
public final class AppLogUtils {

    private AppLogUtils() {
    }

    /**
     * 记一条操作日志：业务对象 formId、操作名称 opName；描述为 opName 加上结果（"1" 成功，其他失败）及
     * 消息，消息取 msg，msg 为空时取 msgBridge 按 args 格式化后的文字
     */
    public static void recordNew(String appId, String formId, String opKey, String opName, String result, String msg,
                                 MultiLangEnumBridge msgBridge, String[] args) {
        // msg wins when non-empty; otherwise the bridge text is filled with args by String.format,
        // for example "%s rows" with {"3"} gives "3 rows"; a null bridge or a null bridge text
        // gives "".
        String message = HRStringUtils.isNotEmpty(msg) ? msg
            : msgBridge == null || msgBridge.loadKDString() == null ? "" : String.format(msgBridge.loadKDString(), (Object[]) args);
        // Only the exact text "1" counts as success; null, "0" or any other value is logged as
        // failure.
        String resultText = "1".equals(result) ? ResManager.loadKDString("成功", "AppLogUtils_0", "sihc-soebs-common")
            : ResManager.loadKDString("失败", "AppLogUtils_1", "sihc-soebs-common");
        AppLogInfo logInfo = new AppLogInfo();
        logInfo.setBizObjID(formId);
        logInfo.setOpName(opName);
        // The colon and message are added only when there is a message, so a successful "Save"
        // with no message gives just "Save" followed by the success text.
        logInfo.setOpDescription(opName + resultText + (message.isEmpty() ? "" : "：" + message));
        // User and org come from the calling request's context, so this must run inside a request.
        logInfo.setUserID(RequestContext.get().getCurrUserId());
        logInfo.setOrgID(RequestContext.get().getOrgId());
        logInfo.setOpTime(new Date());
        LogServiceHelper.addLog(logInfo);
    }

    /**
     * Logs an operation of a form: its name and the message telling what came of it.
     */
    public static void recordNew(String formId, String opKey, String opName, String msg, String appId) {
        // Unlike the eight-argument form, msg becomes the description as it is, with no result
        // text in front.
        AppLogInfo logInfo = new AppLogInfo();
        logInfo.setBizObjID(formId);
        logInfo.setOpName(opName);
        logInfo.setOpDescription(msg);
        logInfo.setUserID(RequestContext.get().getCurrUserId());
        logInfo.setOrgID(RequestContext.get().getOrgId());
        logInfo.setOpTime(new Date());
        LogServiceHelper.addLog(logInfo);
    }

    /**
     * Logs an operation of a form whose message is a resource text.
     */
    public static void recordNew(String formId, String opKey, String opName, MultiLangEnumBridge msgBridge, String appId) {
        // msgBridge must not be null, since loadKDString is called on it directly.
        recordNew(formId, opKey, opName, msgBridge.loadKDString(), appId);
    }
}
