// Stand-in for the platform: the layout item of a control; its kind, name and children come from a
// "bos_formmeta" item row. An item a plug-in builds gives the client its settings (createControl).
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.AttachmentPanelAp;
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
                        ? new EmbedFormAp() : "LabelAp".equals(type) ? new LabelAp()
                        : "AttachmentPanelAp".equals(type) ? new AttachmentPanelAp() : new ControlAp<>();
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

    private String id;
    private String parentId;
    private int index;
    private LocaleString width;
    private LocaleString height;
    private int grow;
    private int shrink;
    private Style style;

    public void setId(String id) {
        this.id = id;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setWidth(LocaleString width) {
        this.width = width;
    }

    public void setHeight(LocaleString height) {
        this.height = height;
    }

    public void setGrow(int grow) {
        this.grow = grow;
    }

    public void setShrink(int shrink) {
        this.shrink = shrink;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    /** The item as the client gets it: its key, kind and name, and the items inside it. */
    public java.util.Map<String, Object> createControl() {
        // This stub puts only the key, kind, name and child items into the map. The width, height,
        // grow, shrink, style, id, parent id and index set above are left out, while the
        // platform's control items also send such layout settings to the client.
        java.util.Map<String, Object> control = new java.util.LinkedHashMap<>();
        control.put("id", getKey());
        control.put("type", getClass().getSimpleName().replace("Ap", ""));
        if (getName() != null) {
            control.put("name", getName().getLocaleValue());
        }
        if (!items.isEmpty()) {
            List<Object> children = new ArrayList<>();
            items.forEach(item -> children.add(item.createControl()));
            control.put("items", children);
        }
        return control;
    }
}
