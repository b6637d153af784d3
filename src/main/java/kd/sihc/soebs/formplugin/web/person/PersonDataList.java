/*
 * Adds cadre age and highest-degree education to a person list by looking them up ahead of time
 * rather than per row. Before the data provider is built, beforeCreateListDataProvider finds
 * current cadre records whose end date is still in the future and links each person to an employee
 * id. It then fills two caches keyed by employee id, one from a person age entity and one from
 * education records. packageData reads those caches for each cell of the age and education
 * columns, so they must be filled before rows are packaged. A row with no cached value keeps its
 * default display.
 */
package kd.sihc.soebs.formplugin.web.person;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.hr.hbp.formplugin.web.query.QueryListPlugin;

/**
 *年龄插件
 *
 */
public class PersonDataList extends QueryListPlugin {
    /**
     * Employee id to age; ages of 0 are never stored, so a missing key and a zero age look the
     * same to packageData.
     */
    private Map<Long, Integer> cadreAgeMap = new NullableConcurrentHashMap<>(16);
    /**
     * Employee id to the name of the education marked as the cadre's highest degree; empty names
     * are never stored.
     */
    private Map<Long, String> cadreEducationMap = new NullableConcurrentHashMap<>(16);

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrpi_empcadre");
        // This filter is reused by the age and education queries below, so both also require data
        // status 1, and the age query also requires the current version.
        QFilter statusFilter = new QFilter("datastatus", "=", "1");
        statusFilter.and("iscurrentversion", "=", true);
        QFilter endDateFilter = new QFilter("enddate", ">", new Date());
        DynamicObject[] result = serviceHelper.query("employee.id,person.id", new QFilter[]{statusFilter, endDateFilter});
        // With no active cadre record, both caches stay empty and packageData changes nothing.
        if (result.length > 0) {
            List<Long> personIds = Arrays.stream(result).map(dyn -> dyn.getLong("person.id"))
                    .collect(Collectors.toList());
            // If one person has several cadre rows, each put overwrites the last, e.g. person 5
            // with employees 10 then 11 ends as 5 to 11.
            Map<Long, Long> empIdMap = Maps.newHashMapWithExpectedSize(16);
            for (DynamicObject dyn : result) {
                empIdMap.put(dyn.getLong("person.id"), dyn.getLong("employee.id"));
            }
            serviceHelper = new HRBaseServiceHelper("soecs_cafilenontsprop");
            QFilter personFilter = new QFilter("person", "in", personIds);
            DynamicObject[] results = serviceHelper.query("person.id,age", new QFilter[]{personFilter, statusFilter});
            for (DynamicObject dyn : results) {
                Long personId = dyn.getLong("person.id");
                int age = dyn.getInt("age");
                // An age of 0 is skipped so the column keeps its default rather than showing 0.
                if (age != 0) {
                    cadreAgeMap.put(empIdMap.get(personId), Integer.valueOf(age));
                }
            }
            serviceHelper = new HRBaseServiceHelper("hrpi_pereduexp");
            QFilter qFilter = new QFilter("iscadrehighestdegree", "=", Boolean.TRUE);
            DynamicObject[] educations = serviceHelper.query("person.id,education.name", new QFilter[]{personFilter, qFilter, statusFilter});
            for (DynamicObject education : educations) {
                Long personId = education.getLong("person.id");
                String educationName = education.getString("education.name");
                if (!HRStringUtils.isEmpty(educationName)) {
                    cadreEducationMap.put(empIdMap.get(personId), educationName);
                }
            }
        }
    }

    @Override
    public void packageData(PackageDataEvent dataEvent) {
        super.packageData(dataEvent);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) dataEvent.getSource();
        String key = columnDesc.getKey();
        // The row id is read as an employee id, the same key the caches were filled with.
        Long empId = Long.valueOf(dataEvent.getRowData().getLong("id"));
        if (HRStringUtils.equals(key, "hrpi_pernontsprop.age")) {
            Integer age = this.cadreAgeMap.get(empId);
            if (age != null) {
                dataEvent.setFormatValue(age);
            }
        }
        else if (HRStringUtils.equals(key, "hrpi_pereduexp.education.name")) {
            String education = this.cadreEducationMap.get(empId);
            if (!HRStringUtils.isEmpty(education)) {
                dataEvent.setFormatValue(education);
            }
        }
    }
}
