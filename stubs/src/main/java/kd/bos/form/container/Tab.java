// Stand-in for the platform: a tab container; it knows its current page.
package kd.bos.form.container;

import kd.bos.form.control.Control;

public class Tab extends Control {
    private String currentTab;
    private final java.util.List<kd.bos.form.control.events.TabSelectListener> tabSelectListeners = new java.util.ArrayList<>();

    public void activeTab(String tabKey) {
        currentTab = tabKey;
        log("activeTab " + tabKey);
        tabSelectListeners.forEach(l -> l.tabSelected(new kd.bos.form.control.events.TabSelectEvent(this, tabKey)));
    }

    public String getCurrentTab() {
        return currentTab;
    }

    /** Listeners hear each page the tab activates. */
    public void addTabSelectListener(kd.bos.form.control.events.TabSelectListener listener) {
        tabSelectListeners.add(listener);
    }
}
