// Stand-in for the platform: the layout item of a control; its kind, name and children come from a
// "bos_formmeta" item row.
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.metadata.form.control.embedform.EmbedFormAp;

public class ControlAp<T> {
    private String key;
    private LocaleString name;
    protected DynamicObject row;
    protected final List<ControlAp<?>> items = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    /** The stored item row (type, refformnumber, mustinput...). */
    public DynamicObject getRow() {
        return row;
    }

    static List<ControlAp<?>> children(DynamicObject row) {
        List<ControlAp<?>> list = new ArrayList<>();
        Object items = row.get("items");
        if (items instanceof DynamicObjectCollection) {
            for (DynamicObject item : (DynamicObjectCollection) items) {
                String type = item.getString("type");
                ControlAp<?> ap = "FlexPanelAp".equals(type) ? new FlexPanelAp() : "EmbedFormAp".equals(type)
                        ? new EmbedFormAp() : "LabelAp".equals(type) ? new LabelAp() : new ControlAp<>();
                ap.setKey(item.getString("key"));
                ap.setName(new LocaleString(item.getString("name") == null ? "" : item.getString("name")));
                ap.row = item;
                ap.items.addAll(children(item));
                list.add(ap);
            }
        }
        return list;
    }

    static ControlAp<?> find(List<ControlAp<?>> items, String key) {
        for (ControlAp<?> ap : items) {
            ControlAp<?> found = key.equals(ap.getKey()) ? ap : find(ap.items, key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The items inside this one (a container's). */
    public List<ControlAp<?>> children() {
        return items;
    }
}
