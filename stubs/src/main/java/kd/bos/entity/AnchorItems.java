// Stand-in for the platform: one entry of an anchor control: the panel it jumps to and its caption.
package kd.bos.entity;

import java.util.List;

public class AnchorItems {
    private final String target;
    private String caption;
    private final List<AnchorItems> children;

    public AnchorItems(String target, String caption, List<AnchorItems> children) {
        this.target = target;
        this.caption = caption;
        this.children = children;
    }

    public String getTarget() {
        return target;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
