// Stand-in for the platform: an anchor bar; the items added are logged (target:caption).
package kd.bos.ext.form.control;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.AnchorItems;
import kd.bos.form.control.Control;

public class AnchorControl extends Control {
    public void addItems(List<AnchorItems> items) {
        log("addItems " + items.stream().map(i -> i.getTarget() + ":" + i.getCaption()).collect(Collectors.toList()));
    }

    public void setHighlight(boolean highlight) {
        log("setHighlight " + highlight);
    }
}
