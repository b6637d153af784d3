// Stand-in for the platform: a text label.
package kd.bos.form.control;

public class Label extends Control {
    public void setText(String text) {
        // Only writes the text to the view's log, whereas the platform's label shows the new text
        // on the page.
        log("setText " + text);
    }
}
