/*
 * Answers org and employee questions for reserve cadres from the HR tables. orgAndBelow collects
 * an admin org and every org beneath it by following parentorg. employeesInOrgs then finds the
 * distinct employees whose primary, current and active position relation lies in those orgs.
 * matchAuthorScopeEmployee and matchDataRuleForIncludesub both chain these two helpers: the first
 * returns the ids, the second wraps them in a filter. Every query runs fresh, so results reflect
 * the data at the time of the call.
 */
package kd.sihc.soebs.business.application.service.bakcadre;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The people and organisations of reserve cadres.
 */
public class BakEmployeeApplicationService {
    private static final HRBaseServiceHelper ADMIN_ORG_HELPER = new HRBaseServiceHelper("haos_adminorghr");

    /** The managing orgs (admin orgs) with these ids; none for no ids. */
    public DynamicObject[] getManageorgObjects(List<Long> orgIds) {
        // An empty list would make an in filter with no values; returning an empty array skips the
        // query entirely.
        if (orgIds == null || orgIds.isEmpty()) {
            return new DynamicObject[0];
        }
        return ADMIN_ORG_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", orgIds)});
    }

    /**
     * The employees whose main position lies in this org or an org below it (haos_adminorghr, parentorg). The
     * app id names the app asking.
     */
    public List<Long> matchAuthorScopeEmployee(long orgId, String appId) {
        return employeesInOrgs(orgAndBelow(orgId));
    }

    /** True when the employee does not exist or no longer works (businessstatus other than "1"). */
    public boolean filterEmployee(long employeeId) {
        DynamicObject employee = new HRBaseServiceHelper("hrpi_employee").loadSingle(employeeId);
        // True means the caller should leave this employee out; a missing record counts the same
        // as a status other than 1.
        return employee == null || !"1".equals(employee.getString("businessstatus"));
    }

    /** The filter on employees whose main position lies in this org or below it; null when there are none. */
    public QFilter matchDataRuleForIncludesub(Long orgId) {
        // orgId must not be null, because it is unboxed to long for orgAndBelow.
        List<Long> employees = employeesInOrgs(orgAndBelow(orgId));
        return employees.isEmpty() ? null : new QFilter("id", "in", employees);
    }

    private static List<Long> orgAndBelow(long orgId) {
        HRBaseServiceHelper orgHelper = new HRBaseServiceHelper("haos_adminorghr");
        List<Long> orgs = new ArrayList<>();
        orgs.add(orgId);
        // Breadth-first walk: the list grows while it is being read, so each org added is later
        // queried for its own children. The contains check keeps ids unique and stops a parent
        // loop from running forever. Example: org 1 has children 2 and 3, and org 2 has child 4;
        // the result is [1, 2, 3, 4], after one query per org.
        for (int i = 0; i < orgs.size(); i++) {
            for (DynamicObject child : orgHelper.query("id,parentorg", new QFilter[]{new QFilter("parentorg", "=", orgs.get(i))})) {
                if (!orgs.contains(child.getLong("id"))) {
                    orgs.add(child.getLong("id"));
                }
            }
        }
        return orgs;
    }

    private static List<Long> employeesInOrgs(List<Long> orgIds) {
        List<Long> employees = new ArrayList<>();
        // distinct drops an employee who matches through two relations; the list keeps the order
        // in which employees were first seen.
        Arrays.stream(new HRBaseServiceHelper("hrpi_empposorgrel").query("id,employee,adminorg", new QFilter[]{
            new QFilter("adminorg", "in", orgIds), new QFilter("isprimary", "=", "1"),
            new QFilter("iscurrentversion", "=", "1"), new QFilter("businessstatus", "=", "1")}))
            .map(position -> position.getLong("employee.id")).distinct().forEach(employees::add);
        return employees;
    }
}
