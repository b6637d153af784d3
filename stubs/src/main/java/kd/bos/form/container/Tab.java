// Stand-in for the platform: a tab container; it knows its current page.
package kd.bos.form.container;

import kd.bos.form.control.Control;

public class Tab extends Control {
    private String currentTab;

    public void activeTab(String tabKey) {
        currentTab = tabKey;
        log("activeTab " + tabKey);
    }

    public String getCurrentTab() {
        return currentTab;
    }
}
