// Stand-in for the platform: a list box; it logs its items and the active one.
package kd.bos.ext.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.ListboxItem;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ListboxClickListener;
import kd.bos.form.control.events.ListboxEvent;

public class Listbox extends Control {
    private final List<ListboxClickListener> listeners = new ArrayList<>();

    public void addListboxClickListener(ListboxClickListener listener) {
        listeners.add(listener);
    }

    public void addItems(List<ListboxItem> items) {
        log("items " + items.stream().map(i -> i.getId() + "=" + i.getContent()).collect(Collectors.toList()));
    }

    public void activeItem(String itemId) {
        log("active " + itemId);
    }

    /** Tells the client to show the item as clicked. */
    public void listboxClick(String itemId) {
        log("click " + itemId);
    }

    /** The user clicks an item: the listeners hear it. */
    public void click(String itemId) {
        ListboxEvent e = new ListboxEvent(this, itemId);
        listeners.forEach(l -> l.listboxClick(e));
    }
}
