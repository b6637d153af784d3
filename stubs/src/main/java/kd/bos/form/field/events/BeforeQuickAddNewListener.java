// Stand-in for the platform: listens before a quick-add form opens.
package kd.bos.form.field.events;

public interface BeforeQuickAddNewListener {
    void beforeQuickAddNew(BeforeQuickAddNewEvent e);
}
