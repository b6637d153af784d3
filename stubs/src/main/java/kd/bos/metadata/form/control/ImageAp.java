// Stand-in for the platform: the metadata of an image control; the client gets its image.
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.metadata.form.ControlAp;

public class ImageAp extends ControlAp<Object> {
    private String imageKey;
    private String radius;

    public String getImageKey() {
        return imageKey;
    }

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        control.put("imageKey", imageKey);
        if (ctlTips != null) {
            control.put("tips", (ctlTips.getTitle() == null ? "" : ctlTips.getTitle() + " | ") + ctlTips.getContent());
        }
        return control;
    }

    private kd.bos.entity.Tips ctlTips;

    public void setCtlTips(kd.bos.entity.Tips ctlTips) {
        this.ctlTips = ctlTips;
    }
}
