// Stand-in for the platform: the attachments of a bill, kept as "bos_attachment" rows of the store
// {"id": 1, "fbilltype": "soebs_x", "finterid": "55", "attachmentpanel": "attachmentpanelap", "name": "a.pdf", "url": "/a.pdf"}.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.Run;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class AttachmentServiceHelper {
    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String attachmentKey) {
        List<Map<String, Object>> attachments = new ArrayList<>();
        QFilter[] filters = {new QFilter("fbilltype", "=", formId), new QFilter("finterid", "=", String.valueOf(pkId)),
            new QFilter("attachmentpanel", "=", attachmentKey)};
        for (DynamicObject row : Run.store.select("bos_attachment", filters, null)) {
            Map<String, Object> attachment = new LinkedHashMap<>();
            attachment.put("name", row.getString("name"));
            attachment.put("url", row.getString("url"));
            attachments.add(attachment);
        }
        return attachments;
    }
}
