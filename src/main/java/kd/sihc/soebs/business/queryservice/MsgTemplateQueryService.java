/*
 * Reads the email body of a message template and the variables a usage scene offers, each through
 * one query.
 */
package kd.sihc.soebs.business.queryservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Queries of the message templates.
 */
public class MsgTemplateQueryService {
    private static final HRBaseServiceHelper MSG_TEMPLATE_HELPER = new HRBaseServiceHelper("soebs_msgtemplate");
    private static final HRBaseServiceHelper MSG_VARIABLE_HELPER = new HRBaseServiceHelper("soebs_msgvariable");

    /** The email body (rich text) of a message template; null when there is none. */
    public String queryMsgTemplateStyle(long msgTemplateId) {
        // Only the id and the rich text body are read.
        DynamicObject msgTemplate = MSG_TEMPLATE_HELPER.queryOne("id,emailrichtext_tag", msgTemplateId);
        return msgTemplate == null ? null : msgTemplate.getString("emailrichtext_tag");
    }

    /** The variables (field, name) of a usage scene. */
    public DynamicObject[] queryVariablesByScene(long useSceneId) {
        QFilter filter = new QFilter("usescene", "=", useSceneId);
        // Sorting by id gives callers a stable order.
        return MSG_VARIABLE_HELPER.query("id,field,name", new QFilter[]{filter}, "id");
    }
}
