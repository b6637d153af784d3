// Stand-in for the platform: an inline frame; it logs the page it shows.
package kd.bos.form.control;

public class IFrame extends Control {
    public void setSrc(String src) {
        log("setSrc " + src);
    }
}
