// Stand-in for the platform: one entry of an anchor bar.
package kd.bos.entity;

public class AnchorItems {
    private String target;
    private String caption;

    public AnchorItems() {
    }

    /** An entry jumping to the target panel; the children (sub-entries) are not kept here. */
    public AnchorItems(String target, String caption, java.util.List<AnchorItems> children) {
        this.target = target;
        this.caption = caption;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
