// Stand-in for the platform: the grid of a sub-entry (its rows follow the selected parent row).
package kd.bos.form.control;

public class SubEntryGrid extends EntryGrid {
}
