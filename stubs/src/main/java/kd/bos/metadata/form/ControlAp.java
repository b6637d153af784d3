// Stand-in for the platform: the metadata of a control; createControl gives what the client is sent.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.AbstractElement;

public class ControlAp<T> extends AbstractElement {
    private LocaleString width;
    private LocaleString height;
    private int grow;
    private int shrink;
    private Style style;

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

    public Style getStyle() {
        return style;
    }

    /** The control as the client gets it: its key and its own settings. */
    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("id", getKey());
        control.put("type", getClass().getSimpleName().replace("Ap", ""));
        if (getName() != null) {
            control.put("name", getName().getLocaleValue());
        }
        return control;
    }
}
