package kd.sihc.soebs.common.util;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.log.api.AppLogInfo;
import kd.bos.servicehelper.log.LogServiceHelper;

/**
 * Writes the business operation log of a form's operation.
 */
public final class AppLogUtils {
    private AppLogUtils() {
    }

    /**
     * Logs an operation of a form: its name and what came of it, by the current user.
     */
    public static void recordNew(String formId, String opKey, String opName, String message, String appId) {
        AppLogInfo logInfo = new AppLogInfo();
        logInfo.setBizObjID(formId);
        logInfo.setOpName(opName);
        logInfo.setOpDescription(message);
        logInfo.setUserID(RequestContext.get().getCurrUserId());
        logInfo.setOrgID(RequestContext.get().getOrgId());
        logInfo.setOpTime(new Date());
        LogServiceHelper.addLog(logInfo);
    }

    /**
     * Logs an operation of a form with a message that is a resource text.
     */
    public static void recordNew(String formId, String opKey, String opName, MultiLangEnumBridge message, String appId) {
        recordNew(formId, opKey, opName, message.loadKDString(), appId);
    }
}
