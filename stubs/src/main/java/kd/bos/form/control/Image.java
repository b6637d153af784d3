// Stand-in for the platform: an image control.
package kd.bos.form.control;

public class Image extends Control {
    public void setUrl(String url) {
        log("setUrl " + url);
    }
}
