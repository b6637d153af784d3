// Stand-in for the platform: hears a control's tips being shown.
package kd.bos.form.control.events;

public interface TipsListener {
    void beforeShowTips(BeforeShowTipsEvent e);

    void afterShowTips(AfterShowTipsEvent e);
}
