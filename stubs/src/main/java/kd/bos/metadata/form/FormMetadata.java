// Stand-in for the platform: a form's metadata: its controls, from forms/NUMBER.json
// ("controls": {"key": "Type"}, "captions": {"key": "name"}); an attachment panel's is an AttachmentPanelAp.
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import host.FormMeta;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.form.control.AttachmentPanelAp;

public class FormMetadata extends AbstractMetadata {
    private final List<ControlAp<?>> items = new ArrayList<>();

    public FormMetadata() {
    }

    public FormMetadata(String formId) {
        JSONObject json = new FormMeta(formId).json();
        JSONObject controls = json.getJSONObject("controls");
        JSONObject captions = json.getJSONObject("captions");
        if (controls != null) {
            controls.forEach((key, type) -> {
                ControlAp<?> ap = "AttachmentPanel".equals(type) ? new AttachmentPanelAp() : new ControlAp<>();
                ap.setKey(key);
                ap.setName(new LocaleString(captions == null ? key : captions.getString(key)));
                items.add(ap);
            });
        }
    }

    public List<ControlAp<?>> getItems() {
        return items;
    }
}
