// Stand-in for the platform: a control showing HTML content.
package kd.bos.form.control;

public class Html extends Control {
    public void setConent(String content) {
        log("setConent " + content);
    }
}
