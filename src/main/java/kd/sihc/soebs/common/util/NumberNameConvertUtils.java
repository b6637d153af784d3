/*
 * Builds, for a set of data objects, the "number name" text used in prompts, keyed by primary key.
 */
package kd.sihc.soebs.common.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 操作提示中用来指明数据的“编码 名称”
 */
public final class NumberNameConvertUtils {

    private NumberNameConvertUtils() {
    }

    /**
     * 主键 → “编码 名称”；数据自身没有编码、名称时取其人员（employee）的工号、姓名
     */
    public static Map<Long, String> getNumberNameMap(DynamicObject[] dynamicObjects) {
        // Sized to the input; a null array throws here.
        Map<Long, String> numberNameMap = new HashMap<>(dynamicObjects.length);
        for (DynamicObject dynamicObject : dynamicObjects) {
            String number = dynamicObject.getString("number");
            String name = dynamicObject.getString("name");
            // Falls back only when both the number and the name are empty and an employee is set;
            // one of them present keeps the object's own values.
            if (HRStringUtils.isEmpty(number) && HRStringUtils.isEmpty(name) && dynamicObject.getDynamicObject("employee") != null) {
                number = dynamicObject.getString("employee.empnumber");
                name = dynamicObject.getString("employee.name");
            }
            // Null parts become empty, so number "E01" with a null name gives "E01 " and both null
            // give " "; a repeated id overwrites, so the last object wins.
            numberNameMap.put(dynamicObject.getLong("id"), (number == null ? "" : number) + " " + (name == null ? "" : name));
        }
        return numberNameMap;
    }
}
