// Stand-in for the platform: listens before a filter grid's F7 list opens.
package kd.bos.form.field.events;

public interface BeforeFilterF7SelectListener {
    void beforeF7Select(BeforeFilterF7SelectEvent e);
}
