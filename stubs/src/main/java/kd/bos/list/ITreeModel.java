// Stand-in for the platform: the nodes of a list's tree.
package kd.bos.list;

import kd.bos.entity.tree.TreeNode;

public interface ITreeModel {
    TreeNode getRoot();
}
