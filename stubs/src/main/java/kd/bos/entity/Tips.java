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
}
