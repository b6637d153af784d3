// Stand-in for the platform: a node of a tree control (id, parent id, text, children).
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TreeNode {
    private String parentid;
    private String id;
    private String text;
    private boolean isOpened;
    private List<TreeNode> children;

    public TreeNode() {
    }

    public TreeNode(String parentid, String id, String text, boolean isOpened) {
        this(parentid, id, text);
        setIsOpened(isOpened);
    }

    public TreeNode(String parentid, String id, String text) {
        this.parentid = parentid;
        this.id = id;
        this.text = text;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean getIsOpened() {
        return isOpened;
    }

    public void setIsOpened(boolean isOpened) {
        this.isOpened = isOpened;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    public void addChild(TreeNode child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
    }

    /** Adds to the list this node and the nodes under it whose text holds the given text, at most max of them. */
    public List<TreeNode> getTreeNodeListByText(List<TreeNode> found, String text, int max) {
        if (found.size() < max && this.text != null && this.text.contains(text)) {
            found.add(this);
        }
        if (children != null) {
            children.forEach(child -> child.getTreeNodeListByText(found, text, max));
        }
        return found;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TreeNode && Objects.equals(id, ((TreeNode) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        return children == null ? text : text + " " + children;
    }

    private String longNumber;

    public String getLongNumber() {
        return longNumber;
    }

    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }

    /** This node or the descendant with this id, or null. */
    public TreeNode getTreeNode(String nodeId) {
        if (nodeId != null && nodeId.equals(id)) {
            return this;
        }
        for (TreeNode child : children == null ? new ArrayList<TreeNode>() : children) {
            TreeNode found = child.getTreeNode(nodeId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
