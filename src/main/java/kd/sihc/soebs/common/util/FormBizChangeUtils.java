package kd.sihc.soebs.common.util;

import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * 表单业务变更标识工具类
 */
public final class FormBizChangeUtils {

    private FormBizChangeUtils() {
    }

    /**
     * 清除数据包中指定属性的业务变更标识，使界面自动填写的值不算作用户修改。
     * 数据包中没有的属性跳过。
     *
     * @param dataEntity    数据包
     * @param propertyNames 属性标识
     */
    public static void setBizChanged(DynamicObject dataEntity, String[] propertyNames) {
        DataEntityState dataEntityState = dataEntity.getDataEntityState();
        for (String propertyName : propertyNames) {
            IDataEntityProperty property = dataEntity.getDynamicObjectType().getProperty(propertyName);
            if (property != null) {
                dataEntityState.setBizChanged(property, false);
            }
        }
    }
}
