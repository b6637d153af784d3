// Stand-in for the platform: the layout item of a flex panel.
package kd.bos.metadata.form.container;

import java.util.List;

import kd.bos.metadata.form.ControlAp;

public class FlexPanelAp extends ControlAp<Object> {
    public List<ControlAp<?>> getItems() {
        return items;
    }
}
