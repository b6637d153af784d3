// Stand-in for the platform: names the plug-in and action id told when a shown form closes.
package kd.bos.form;

import kd.bos.form.plugin.IFormPlugin;

public class CloseCallBack {
    private final Object plugin;
    private final String actionId;

    public CloseCallBack(IFormPlugin plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }

    public CloseCallBack(String className, String actionId) {
        this.plugin = className;
        this.actionId = actionId;
    }

    /** The plug-in instance, or the class name of the plug-in, to call back. */
    public Object getPlugin() {
        return plugin;
    }

    public String getActionId() {
        return actionId;
    }
}
