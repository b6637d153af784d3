// Stand-in for the platform: the tree beside a list.
package kd.bos.list;

public interface ITreeListView {
    ITreeModel getTreeModel();
}
