// Stand-in for the platform: fired before a control shows its tips; the source is the control.
package kd.bos.form.control.events;

import java.util.EventObject;

public class BeforeShowTipsEvent extends EventObject {
    public BeforeShowTipsEvent(Object source) {
        super(source);
    }
}
