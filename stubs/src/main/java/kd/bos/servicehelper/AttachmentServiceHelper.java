// Stand-in for the platform's attachment storage: attachments are "bos_attachment" rows of the run's
// data, {"id", "entity", "pkid", "panel", "name", "url"}: the record and attachment panel they sit on;
// the file of an attachment is the "file" row whose path is its url.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.Run;
import host.Values;
import kd.bos.dataentity.entity.DynamicObject;

public class AttachmentServiceHelper {
    /**
     * includeTemp is ignored, so only the stored "bos_attachment" rows are listed; in the
     * platform, passing true also returns temporary attachments that have not yet been saved.
     */
    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String attachKey, boolean includeTemp) {
        List<Map<String, Object>> attachments = new ArrayList<>();
        for (DynamicObject row : Run.store.rows("bos_attachment")) {
            if (formId.equals(row.getString("entity")) && Values.same(row.get("pkid"), pkId)
                && attachKey.equals(row.getString("panel"))) {
                Map<String, Object> attachment = new HashMap<>();
                attachment.put("attPkId", row.getLong("id"));
                attachment.put("name", row.getString("name"));
                attachment.put("url", row.getString("url"));
                attachments.add(attachment);
            }
        }
        return attachments;
    }

    /** The ones of these attachment ids whose file is still stored ("file" rows: {"path": url}). */
    public static List<Long> getAttachmentIds(List<Long> attIds) {
        List<Long> found = new ArrayList<>();
        for (Long attId : attIds) {
            DynamicObject attachment = Run.store.find("bos_attachment", attId);
            if (attachment != null && Run.store.rows("file").stream()
                    .anyMatch(file -> attachment.getString("url").equals(file.getString("path")))) {
                found.add(attId);
            }
        }
        return found;
    }

    /** The attachments of a record's panel as the client shows them, each also with its relativeUrl. */
    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String attachKey) {
        List<Map<String, Object>> attachments = getAttachments(formId, pkId, attachKey, false);
        attachments.forEach(attachment -> attachment.put("relativeUrl", attachment.get("url")));
        return attachments;
    }

    /** Keeps the attachments on a record's panel. */
    public static void upload(String formId, Object pkId, String attachKey, List<Map<String, Object>> attachments) {
        for (Map<String, Object> attachment : attachments) {
            DynamicObject row = new DynamicObject(Run.store.type("bos_attachment"));
            row.set("entity", formId);
            row.set("pkid", pkId);
            row.set("panel", attachKey);
            row.set("name", attachment.get("name"));
            row.set("url", attachment.get("url"));
            Run.store.save(row);
        }
    }
}
