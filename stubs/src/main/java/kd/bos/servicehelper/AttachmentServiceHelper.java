// Stand-in for the platform: the attachments of a record's panels, kept as "attachment" rows of the store:
// {"id": 1, "formid": "soecs_x", "pkid": 5001, "panel": "attachmentpanelap_std", "name": "a.pdf", "url": "/a.pdf"}.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.Run;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class AttachmentServiceHelper {
    /** The attachments of a record's panel, as the client shows them (attPkId, name, url, relativeUrl...). */
    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String attachKey) {
        List<Map<String, Object>> attachments = new ArrayList<>();
        QFilter[] filters = {new QFilter("formid", "=", formId), new QFilter("pkid", "=", pkId), new QFilter("panel", "=", attachKey)};
        for (DynamicObject row : Run.store.select("attachment", filters, "id")) {
            Map<String, Object> attachment = new LinkedHashMap<>();
            attachment.put("attPkId", row.getPkValue());
            attachment.put("name", row.getString("name"));
            attachment.put("url", row.getString("url"));
            attachment.put("relativeUrl", row.getString("url"));
            attachments.add(attachment);
        }
        return attachments;
    }

    /** Keeps the attachments under a record's panel. */
    public static void upload(String formId, Object pkId, String attachKey, List<Map<String, Object>> attachments) {
        for (Map<String, Object> attachment : attachments) {
            DynamicObject row = new DynamicObject(Run.store.type("attachment"));
            row.set("formid", formId);
            row.set("pkid", pkId);
            row.set("panel", attachKey);
            row.set("name", attachment.get("name"));
            row.set("url", attachment.get("url"));
            Run.store.save(row);
        }
    }
}
