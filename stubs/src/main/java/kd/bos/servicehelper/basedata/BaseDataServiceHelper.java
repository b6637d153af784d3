// Stand-in for the platform: which base data an org may use: the rows it created.
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {
    public static QFilter getBaseDataFilter(String entity, Long orgId) {
        // The entity is ignored and only createorg is checked, whereas the platform's filter also
        // follows the entity's control strategy.
        return new QFilter("createorg", "=", orgId);
    }
}
