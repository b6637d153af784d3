// Stand-in for the platform: the metadata of a label; the client gets its text (the name).
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class LabelAp extends ControlAp<Object> {
    private String labelStyle;
    private int fontSize;

    public void setLabelStyle(String labelStyle) {
        this.labelStyle = labelStyle;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }
}
