// Stand-in for the platform: fired after a control showed its tips.
package kd.bos.form.control.events;

import java.util.EventObject;

public class AfterShowTipsEvent extends EventObject {
    public AfterShowTipsEvent(Object source) {
        super(source);
    }
}
