// Stand-in for the platform: an image control; the picture it shows is logged, a picture uploaded to it
// reaches its upload listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.AfterShowTipsEvent;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.TipsListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;

public class Image extends Control {
    private final List<TipsListener> tipsListeners = new ArrayList<>();
    private final List<UploadListener> listeners = new ArrayList<>();

    public void addUploadListener(UploadListener listener) {
        listeners.add(listener);
    }

    public void setUrl(String url) {
        // Only writes the address to the view's log, whereas the platform's image control shows
        // the picture found there.
        log("setUrl " + url);
    }

    /** The user uploads pictures: the listeners get their urls. */
    public void upload(String... urls) {
        log("upload " + String.join(",", urls));
        UploadEvent e = new UploadEvent(this, urls);
        listeners.forEach(l -> l.upload(e));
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
