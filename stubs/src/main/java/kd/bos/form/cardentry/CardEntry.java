// Stand-in for the platform: an entry shown as cards; a card's child controls can be hidden or locked.
package kd.bos.form.cardentry;

import java.util.Arrays;

import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {
    public void setChildVisible(boolean visible, int row, String... keys) {
        // Only writes the row and keys to the view's log, whereas the platform hides or shows
        // those controls on that card.
        log("row " + row + " visible " + visible + " " + Arrays.toString(keys));
    }

    public void setChildEnable(boolean enable, int row, String... keys) {
        log("row " + row + " enable " + enable + " " + Arrays.toString(keys));
    }
}
