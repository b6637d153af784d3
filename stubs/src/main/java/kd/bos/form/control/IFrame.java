// Stand-in for the platform: a frame showing a page by url.
package kd.bos.form.control;

public class IFrame extends Control {
    public void setSrc(String src) {
        log("src " + src);
    }
}
