// Stand-in for the platform: an attachment panel; it keeps its attachments and tells its upload listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;

public class AttachmentPanel extends Control {
    private final List<UploadListener> listeners = new ArrayList<>();
    private final List<Map<String, Object>> attachments = new ArrayList<>();

    public void addUploadListener(UploadListener listener) {
        listeners.add(listener);
    }

    public List<Map<String, Object>> getAttachmentData() {
        return attachments;
    }

    /** The user uploads files: they join the panel's attachments, then the listeners hear of them. */
    public void upload(String... urls) {
        Object[] items = new Object[urls.length];
        for (int i = 0; i < urls.length; i++) {
            Map<String, Object> item = new HashMap<>();
            item.put("url", urls[i]);
            item.put("name", urls[i].substring(urls[i].replace('\\', '/').lastIndexOf('/') + 1));
            attachments.add(item);
            items[i] = item;
        }
        log("upload " + String.join(",", urls));
        UploadEvent e = new UploadEvent(this, items);
        listeners.forEach(l -> l.afterUpload(e));
    }

    /** Shows these attachments in the panel. */
    public void bindData(List<Map<String, Object>> data) {
        attachments.clear();
        if (data != null) {
            attachments.addAll(data);
        }
        log("bindData " + (data == null ? "[]" : data.stream().map(a -> a.get("name")).collect(java.util.stream.Collectors.toList())));
    }
}
