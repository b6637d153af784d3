// Stand-in for the platform: an embedded web page; it logs its address.
package kd.bos.form.control;

public class IFrame extends Control {
    public void setSrc(String src) {
        // Only writes the address to the view's log, whereas the platform's frame loads the page
        // at that address.
        log("src " + src);
    }
}
