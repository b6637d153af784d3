/*
 * Reads employees' cadre records, either all of them for a list of employees or the newest one per
 * natural person.
 */
package kd.sihc.soebs.business.infrastructure.client.impl;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 读取人员的干部记录（hrpi_empcadre）
 */
public class EmpCadreWrapperServiceImpl {
    private static final HRBaseServiceHelper EMP_CADRE_HELPER = new HRBaseServiceHelper("hrpi_empcadre");

    /**
     * 每个自然人（employee.globalperson.id）最新的一条干部记录（按创建时间），键为自然人 id
     */
    public Map<Long, DynamicObject> batchQueryHighestCadreWithPersonId(List<Long> globalPersonIds) {
        Map<Long, DynamicObject> highest = new LinkedHashMap<>();
        // Sorting by createtime descending puts each person's newest record first, which the loop
        // below relies on.
        DynamicObject[] empCadres = EMP_CADRE_HELPER.query("id,employee,appremoverel,createtime",
            new QFilter[] {new QFilter("employee.globalperson.id", "in", globalPersonIds)}, "createtime desc");
        for (DynamicObject empCadre : empCadres) {
            // putIfAbsent keeps the first record seen per person: given a newer record N and an
            // older record O, N is stored and O is ignored. Persons with no record get no key.
            highest.putIfAbsent(empCadre.getLong("employee.globalperson.id"), empCadre);
        }
        return highest;
    }

    /**
     * 这些人员的干部记录
     */
    public DynamicObject[] queryEmpCadreByEmployeeIds(List<Long> employeeIds) {
        return EMP_CADRE_HELPER.query("id,employee,appremoverel", new QFilter[] {new QFilter("employee.id", "in", employeeIds)});
    }
}
