// Stand-in for the platform: hears the row clicks of a grid.
package kd.bos.form.control.events;

public interface RowClickEventListener {
}
