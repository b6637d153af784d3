// Stand-in for the platform: a tree control with check boxes; the run ticks its nodes.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;

public class TreeView extends Control {
    private final List<TreeNodeCheckListener> checkListeners = new ArrayList<>();
    private final TreeState treeState = new TreeState();
    private TreeNode root;
    private final List<kd.bos.form.control.events.TreeNodeClickListener> clickListeners = new ArrayList<>();

    public void addTreeNodeCheckListener(TreeNodeCheckListener listener) {
        checkListeners.add(listener);
    }

    public TreeState getTreeState() {
        return treeState;
    }

    public void addNode(TreeNode node) {
        root = node;
        log("addNode " + node.getId() + " " + node.getChildren());
    }

    public void checkNodes(List<TreeNode> nodes) {
        List<String> ids = new ArrayList<>();
        nodes.forEach(node -> ids.add(node.getId()));
        ids.stream().filter(id -> !treeState.checked.contains(id)).forEach(treeState.checked::add);
        log("checkNodes " + ids);
    }

    public void uncheckNodes(List<String> ids) {
        treeState.checked.removeAll(ids);
        log("uncheckNodes " + ids);
    }

    public void expand(String id) {
        // Only writes the id to the view's log, whereas the platform opens that node in the shown
        // tree.
        log("expand " + id);
    }

    public void showNode(String id) {
        log("showNode " + id);
    }

    public void focusNode(TreeNode node) {
        log("focusNode " + node.getId() + " " + node.getText());
        treeState.focusNode = new java.util.HashMap<>();
        treeState.focusNode.put("id", node.getId());
        treeState.focusNode.put("text", node.getText());
    }

    /** The user ticks or unticks a node's box: the nodes under it follow, then the check listeners hear of it. */
    public void toggle(String id) {
        TreeNode node = find(root, id);
        boolean check = !treeState.checked.contains(id);
        List<String> ids = new ArrayList<>();
        collect(node == null ? new TreeNode(null, id, null) : node, ids);
        if (check) {
            ids.stream().filter(i -> !treeState.checked.contains(i)).forEach(treeState.checked::add);
        } else {
            treeState.checked.removeAll(ids);
        }
        log((check ? "check " : "uncheck ") + ids);
        TreeNodeCheckEvent e = new TreeNodeCheckEvent(this, id);
        new ArrayList<>(checkListeners).forEach(l -> l.treeNodeCheck(e));
    }

    private static TreeNode find(TreeNode node, String id) {
        if (node == null || id.equals(node.getId())) {
            return node;
        }
        for (TreeNode child : node.getChildren() == null ? new ArrayList<TreeNode>() : node.getChildren()) {
            TreeNode found = find(child, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void collect(TreeNode node, List<String> ids) {
        ids.add(node.getId());
        if (node.getChildren() != null) {
            node.getChildren().forEach(child -> collect(child, ids));
        }
    }

    /** The ticked nodes of the tree. */
    public static class TreeState {
        private final List<String> checked = new ArrayList<>();
        private java.util.Map<String, Object> focusNode;

        /** The focused node as {id, text}, or null. */
        public java.util.Map<String, Object> getFocusNode() {
            return focusNode;
        }

        public String getFocusNodeId() {
            return focusNode == null ? null : (String) focusNode.get("id");
        }


        public List<String> getCheckedNodeIds() {
            return new ArrayList<>(checked);
        }
    }

    public void addTreeNodeClickListener(kd.bos.form.control.events.TreeNodeClickListener listener) {
        if (!clickListeners.contains(listener)) {
            clickListeners.add(listener);
        }
    }

    /** A click on a node, by code or by the user: it takes the focus, then the click listeners hear it. */
    public void treeNodeClick(String parentId, String nodeId) {
        treeState.focusNode = new java.util.HashMap<>();
        treeState.focusNode.put("id", nodeId);
        log("treeNodeClick " + nodeId);
        kd.bos.form.control.events.TreeNodeEvent e = new kd.bos.form.control.events.TreeNodeEvent(this, parentId, nodeId);
        new ArrayList<>(clickListeners).forEach(l -> l.treeNodeClick(e));
    }

    /** The user clicks a node. */
    public void click(String nodeId) {
        treeNodeClick(null, nodeId);
    }

    public void deleteAllNodes() {
        // Only forgets the root, so that toggle later finds no node; the ticked ids stay in the
        // tree state and nothing is logged, whereas the platform clears the nodes from the shown
        // tree.
        root = null;
    }
}
