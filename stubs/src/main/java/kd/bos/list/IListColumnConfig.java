// Stand-in for the platform: the configuration of a list column, known by its field.
package kd.bos.list;

public interface IListColumnConfig {
    String getListFieldKey();
}
