// Stand-in for the platform: a tab container; it knows its current page; activating a page tells its listeners.
package kd.bos.form.container;

public class Tab extends Container {
    private String currentTab;
    private final java.util.List<kd.bos.form.control.events.TabSelectListener> selectListeners = new java.util.ArrayList<>();

    public void activeTab(String tabKey) {
        currentTab = tabKey;
        log("activeTab " + tabKey);
        kd.bos.form.control.events.TabSelectEvent e = new kd.bos.form.control.events.TabSelectEvent(this, tabKey);
        new java.util.ArrayList<>(selectListeners).forEach(l -> l.tabSelected(e));
    }

    /** The page activated last, else the first page of the layout. */
    public String getCurrentTab() {
        if (currentTab == null && !getItems().isEmpty()) {
            return getItems().get(0).getKey();
        }
        return currentTab;
    }

    public void addTabSelectListener(kd.bos.form.control.events.TabSelectListener listener) {
        selectListeners.add(listener);
    }
}
