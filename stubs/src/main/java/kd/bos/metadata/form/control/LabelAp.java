// Stand-in for the platform: the layout item of a label; createControl gives the metadata a client update sends.
package kd.bos.metadata.form.control;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.metadata.form.ControlAp;

public class LabelAp extends ControlAp<Object> {
    private String id;
    private int grow;
    private String foreColor;

    public void setId(String id) {
        this.id = id;
    }

    public void setGrow(int grow) {
        this.grow = grow;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("id", id);
        control.put("key", getKey());
        control.put("text", getName() == null ? null : getName().getLocaleValue());
        control.put("grow", grow);
        control.put("forecolor", foreColor);
        return control;
    }

    private String labelStyle;
    private int fontSize;

    public void setLabelStyle(String labelStyle) {
        this.labelStyle = labelStyle;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }
}
