// Stand-in for the platform: hears a tree node's box being ticked or unticked.
package kd.bos.form.control.events;

public interface TreeNodeCheckListener {
    void treeNodeCheck(TreeNodeCheckEvent evt);
}
