// Stand-in for the platform: the layout item of a flex panel.
package kd.bos.metadata.form.container;

import java.util.List;

import kd.bos.metadata.form.ControlAp;

public class FlexPanelAp extends ControlAp<Object> {
    public List<ControlAp<?>> getItems() {
        return items;
    }

    private String direction;
    private String alignContent;
    private String alignItems;
    private String justifyContent;
    private boolean wrap;

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setAlignContent(String alignContent) {
        this.alignContent = alignContent;
    }

    public void setAlignItems(String alignItems) {
        this.alignItems = alignItems;
    }

    public void setJustifyContent(String justifyContent) {
        this.justifyContent = justifyContent;
    }

    public void setWrap(boolean wrap) {
        this.wrap = wrap;
    }
}
