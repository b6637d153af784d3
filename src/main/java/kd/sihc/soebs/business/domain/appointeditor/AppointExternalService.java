/*
 * Serves the approval forms with employee data read from hrpi_employee through one shared static
 * helper, and passes identity-number checks to the cadre-file identity service. Both calls are
 * static and keep no state between calls.
 */
package kd.sihc.soebs.business.domain.appointeditor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.cadre.file.HspmIdentityServiceImpl;

/**
 * What the approval forms need of the HR person system.
 */
public final class AppointExternalService {
    private static final HRBaseServiceHelper EMPLOYEE_HELPER = HRBaseServiceHelper.create("hrpi_employee");

    private AppointExternalService() {
    }

    /**
     * The person data of these employees, one map each: id (the employee id), name, folk, gender (the
     * names) and beginservicedate.
     */
    public static List<Map<String, Object>> listPersonInfos(List<Long> employeeIds) {
        // A single query with an in-filter covers the whole id list. Ids with no matching employee
        // simply add no map, and the order follows the query result, not the input list; a null
        // list fails at size().
        List<Map<String, Object>> infos = new ArrayList<>(employeeIds.size());
        for (DynamicObject employee : EMPLOYEE_HELPER.query("id,name,folk,gender,beginservicedate",
                new QFilter[]{new QFilter("id", "in", employeeIds)})) {
            Map<String, Object> info = new HashMap<>(8);
            info.put("id", employee.getLong("id"));
            info.put("name", employee.getString("name"));
            // folk and gender are read through the referenced record's name, so the maps carry
            // display names, not ids.
            info.put("folk", employee.getString("folk.name"));
            info.put("gender", employee.getString("gender.name"));
            info.put("beginservicedate", employee.getDate("beginservicedate"));
            infos.add(info);
        }
        return infos;
    }

    /**
     * Whether a number is a valid resident identity card number.
     */
    public static boolean validateIdNumber(String idNumber) {
        // The check always uses the CN01 rule and passes null as the first argument.
        return new HspmIdentityServiceImpl().validIdentityCardNo(null, "CN01", idNumber);
    }
}
