// Stand-in for the platform: the tip text of a control.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class Tips {
    private LocaleString content;

    public LocaleString getContent() {
        return content;
    }

    public void setContent(LocaleString content) {
        this.content = content;
    }

    private String type;
    private LocaleString title;
    private boolean showIcon;
    private String triggerType;

    public void setType(String type) {
        this.type = type;
    }

    public LocaleString getTitle() {
        return title;
    }

    public void setTitle(LocaleString title) {
        this.title = title;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    public void setTriggerType(String triggerType) {
        this.triggerType = triggerType;
    }
}
