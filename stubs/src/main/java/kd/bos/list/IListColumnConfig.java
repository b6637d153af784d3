// Stand-in for the platform: the configuration of a list column: its field key.
package kd.bos.list;

public interface IListColumnConfig {
    String getListFieldKey();
}
