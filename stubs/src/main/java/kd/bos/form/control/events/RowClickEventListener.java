// Stand-in for the platform: hears clicks on the rows of an entry grid.
package kd.bos.form.control.events;

public interface RowClickEventListener {
    void entryRowClick(RowClickEvent evt);
}
