package kd.sihc.soebs.common.util;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Marks fields of a data object as changed or unchanged by the user, for the platform's check of unsaved
 * changes.
 */
public final class FormBizChangeUtils {
    private FormBizChangeUtils() {
    }

    public static void setBizChanged(DynamicObject dataEntity, boolean changed, String[] fields) {
        for (String field : fields) {
            dataEntity.getDataEntityState().setBizChanged(field, changed);
        }
    }
}
