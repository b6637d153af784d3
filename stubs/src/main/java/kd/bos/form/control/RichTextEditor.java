// Stand-in for the platform: a rich-text editor; it holds the text the client shows.
package kd.bos.form.control;

public class RichTextEditor extends Control {
    private String text;

    public void setText(String text) {
        this.text = text;
        log("setText " + text);
    }

    public String getText() {
        return text;
    }
}
