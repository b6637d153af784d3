// Stand-in for the platform: the description of a list's operation column.
package kd.bos.list.column;

import kd.bos.entity.list.column.AbstractColumnDesc;

public class ListOperationColumnDesc extends AbstractColumnDesc {
    public ListOperationColumnDesc(String key) {
        super(key, key);
    }
}
