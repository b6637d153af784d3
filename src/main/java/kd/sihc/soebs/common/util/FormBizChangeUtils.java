/*
 * Sets or clears the business-change flag of named properties on a data object's state, so values
 * filled in by code are not counted as unsaved user changes.
 */
package kd.sihc.soebs.common.util;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 表单业务变更标识工具类: marks fields of a data object as changed or unchanged by the user, for the
 * platform's check of unsaved changes.
 */
public final class FormBizChangeUtils {

    private FormBizChangeUtils() {
    }

    /**
     * 清除数据包中指定属性的业务变更标识，使界面自动填写的值不算作用户修改。
     *
     * @param dataEntity    数据包
     * @param propertyNames 属性标识
     */
    public static void setBizChanged(DynamicObject dataEntity, String[] propertyNames) {
        setBizChanged(dataEntity, false, propertyNames);
    }

    /**
     * changed true marks the fields as user changes and false clears the mark; fields are handled
     * in array order and each call sets one property's flag.
     */
    public static void setBizChanged(DynamicObject dataEntity, boolean changed, String[] fields) {
        for (String field : fields) {
            // The flag lives on the data object's state, not on the value, so the value stays as
            // it is.
            dataEntity.getDataEntityState().setBizChanged(field, changed);
        }
    }
}
