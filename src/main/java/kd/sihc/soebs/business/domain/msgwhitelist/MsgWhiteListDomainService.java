/*
 * Reads the message white list through WhiteListQueryService and writes operation log entries for
 * its changes. Both log methods build a description from a multilingual message and pass it to one
 * private writer. That writer stamps the current user, org and time from the request context
 * before handing the entry to LogServiceHelper.
 */
package kd.sihc.soebs.business.domain.msgwhitelist;

import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.log.api.AppLogInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.sihc.soebs.business.queryservice.WhiteListQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * The message white list: who is on it, and the operation log of its changes.
 */
public class MsgWhiteListDomainService {
    /**
     * Obtained once when the class loads and shared by all instances.
     */
    private static final WhiteListQueryService WHITE_LIST_QUERY_SERVICE = ServiceFactory.getService(WhiteListQueryService.class);

    /**
     * Every white-list row, with its employee.
     */
    public DynamicObject[] getMsgWhiteListInfo() {
        return WHITE_LIST_QUERY_SERVICE.getWhiteListInfo("id,employee", null);
    }

    /**
     * The white-list rows of these employees.
     */
    public DynamicObject[] getMsgWhiteListInfos(List<Long> employeeIds) {
        // Only rows whose employee is in the given ids are returned.
        return WHITE_LIST_QUERY_SERVICE.getWhiteListInfo("id,employee", new QFilter("employee", "in", employeeIds).toArray());
    }

    /**
     * Logs an operation on the form with the message as its description.
     */
    public void addLogInfo(String formId, MultiLangEnumBridge message) {
        // A plain entry has no operation name.
        addLog(formId, null, message.loadKDString());
    }

    /**
     * Logs a partly successful operation: the message template filled with the total, the
     * operation name, the successes and the failures.
     */
    public void addPartSucLogInfo(String formId, MultiLangEnumBridge message, int totalCount, String operationName, int successCount) {
        // The template's four placeholders receive, in order, the total, the operation name, the
        // successes and the failures. A total of 10 with 7 successes fills the failures with 3.
        addLog(formId, operationName, String.format(message.loadKDString(), totalCount, operationName, successCount,
            totalCount - successCount));
    }

    private static void addLog(String formId, String operationName, String description) {
        AppLogInfo logInfo = new AppLogInfo();
        logInfo.setBizObjID(formId);
        logInfo.setOpName(operationName);
        logInfo.setOpDescription(description);
        // Needs a request context on the current thread, since both user and org are taken from
        // it.
        logInfo.setUserID(RequestContext.get().getCurrUserId());
        logInfo.setOrgID(RequestContext.get().getOrgId());
        logInfo.setOpTime(new Date());
        LogServiceHelper.addLog(logInfo);
    }
}
