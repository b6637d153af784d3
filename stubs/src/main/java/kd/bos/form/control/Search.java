// Stand-in for the platform: a search box; the run types a text and presses Enter.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;

public class Search extends Control {
    private final List<SearchEnterListener> enterListeners = new ArrayList<>();

    public void addEnterListener(SearchEnterListener listener) {
        enterListeners.add(listener);
    }

    /** Enter pressed with this text: the enter listeners hear of it. */
    public void enter(String text) {
        SearchEnterEvent e = new SearchEnterEvent(this, text);
        new ArrayList<>(enterListeners).forEach(l -> l.search(e));
    }

    public void setSearchKey(String text) {
        log("setSearchKey " + text);
    }
}
