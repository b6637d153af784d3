// Stand-in for the platform: a page of a tab container.
package kd.bos.form.container;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

public class TabPage extends Control {
    public void setText(LocaleString text) {
        log("setText " + text);
    }
}
