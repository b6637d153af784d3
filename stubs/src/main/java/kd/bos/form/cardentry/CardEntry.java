// Stand-in for the platform: the card view of an entry.
package kd.bos.form.cardentry;

import java.util.Arrays;

import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {
    public void setChildVisible(boolean visible, int row, String... keys) {
        log("setChildVisible " + visible + " row " + row + " " + Arrays.toString(keys));
    }
}
