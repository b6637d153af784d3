// Stand-in for the platform: an image control; the picture it shows is logged.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.AfterShowTipsEvent;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.TipsListener;

public class Image extends Control {
    private final List<TipsListener> tipsListeners = new ArrayList<>();

    public void setUrl(String url) {
        log("setUrl " + url);
    }

    public void addTipsListener(TipsListener listener) {
        tipsListeners.add(listener);
    }

    /** The pointer rests on the image: its tips listeners hear it. */
    public void showTips() {
        tipsListeners.forEach(l -> l.beforeShowTips(new BeforeShowTipsEvent(this)));
        tipsListeners.forEach(l -> l.afterShowTips(new AfterShowTipsEvent(this)));
    }
}
