/*
 * Shows every employment position relation of the global persons behind the rows on the requested
 * page, with the latest start date first. The list plugin installs a nested provider. Its getData
 * takes the page rows, resolves them to global persons, collects all employee records of those
 * persons and loads their position relations. The rebuilt collection is kept in a field that
 * getQueryResult reads afterwards, so getQueryResult depends on getData having run first.
 */
package kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage.soebs;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.list.QueryResult;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 任职信息视图
 */
public final class CadreEmpPosOrgRelList extends HRDataBaseList {

    /**
     * 雇员服务
     */
    private static final HRBaseServiceHelper REPOSITORY_EMPLOYEE = HRBaseServiceHelper.create("hrpi_employee");
    /**
     * 任职关系服务
     */
    private static final HRBaseServiceHelper REPOSITORY_EMPPOSORGREL = HRBaseServiceHelper.create("hrpi_empposorgrel");

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // A new provider per call keeps each list's stored result separate.
        args.setListDataProvider(new CadreEmpPosOrgRelListDataProvider());

    }

    private static class CadreEmpPosOrgRelListDataProvider extends ListDataProvider {

        /**
         * Holds the result of the most recent getData call. It is null before that call and
         * supplies both the rows and the counts in getQueryResult.
         */
        private DynamicObjectCollection dyColResult;

        @Override
        public DynamicObjectCollection getData(int start, int limit) {
            dyColResult = new DynamicObjectCollection(this.getEntityType(), null);
            DynamicObjectCollection dynamicObjects = super.getData(start, limit);
            // The ids of the page rows are used only to find each row's employee.globalperson. The
            // rows themselves are discarded on the next line.
            DynamicObject[] empPosOrgRelDOArr = REPOSITORY_EMPPOSORGREL.queryOriginalArray("id,employee,employee.globalperson", new QFilter[] {new QFilter("id", "in",dynamicObjects.stream().map(dy -> dy.getLong("id")).collect(Collectors.toSet()))});
            dynamicObjects.clear();
            Set<Long> globalPersonIdSet = Arrays.stream(empPosOrgRelDOArr).map(dy -> dy.getLong("employee.globalperson")).collect(Collectors.toSet());
            // Widens from persons to all of their employee records. For example, two page rows of
            // person P, who has employees 21 and 22, yield the list [21, 22] once each because of
            // distinct.
            List<Long> employeeIdList = Arrays.stream(REPOSITORY_EMPLOYEE.queryOriginalArray("boid", new QFilter[]{ new QFilter("globalperson", "in",globalPersonIdSet)})).map(dy -> dy.getLong("boid")).distinct().collect(Collectors.toList());
            // Every position relation of those employees is loaded, so the row count can exceed
            // the requested limit.
            DynamicObject[] allEmpPosOrgRelDOArr = REPOSITORY_EMPPOSORGREL.loadDynamicObjectArray(new QFilter[]{new QFilter("employee", "in", employeeIdList)});
            for (DynamicObject dynamicObject : allEmpPosOrgRelDOArr) {
                DynamicObject dy = dynamicObjects.addNew();
                HRDynamicObjectUtils.copy(dynamicObject, dy );
                // The id is copied explicitly so each row keeps the identity of its source
                // relation.
                dy.set("id",dynamicObject.getLong("id"));
            }
            // The startdate comparator is reversed, so a 2022 start appears above a 2018 start.
            dyColResult.addAll(
                    (Collection<DynamicObject>) dynamicObjects.stream().sorted(Comparator.comparing((DynamicObject dy) -> {
                        return dy.getDate("startdate");
                    }).reversed()).collect(Collectors.toList()));
            return dyColResult;
        }

        @Override
        public QueryResult getQueryResult() {
            QueryResult queryResult = super.getQueryResult();
            // Data count and bill count both come from the rebuilt collection, which keeps the
            // list's totals consistent with the rows actually returned.
            queryResult.setDataCount(dyColResult.size());
            queryResult.setBillDataCount(dyColResult.size());
            queryResult.setCollection(dyColResult);
            return queryResult;

        }

    }
}
