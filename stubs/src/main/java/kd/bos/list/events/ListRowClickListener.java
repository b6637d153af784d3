// Stand-in for the platform: hears the row clicks of a list.
package kd.bos.list.events;

public interface ListRowClickListener {
}
