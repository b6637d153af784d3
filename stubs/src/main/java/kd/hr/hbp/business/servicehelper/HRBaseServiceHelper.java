// Stand-in for the platform: the HR data helper of one entity, over the in-memory store.
package kd.hr.hbp.business.servicehelper;

import host.Query;
import host.Run;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public String getEntityName() {
        return entityName;
    }

    private static QFilter[] byPk(Object pk) {
        return new QFilter[]{new QFilter("id", "=", pk)};
    }

    public DynamicObject generateEmptyDynamicObject() {
        return BusinessDataServiceHelper.newDynamicObject(entityName);
    }

    public DynamicObject queryOne(Object pk) {
        return loadSingle(pk);
    }

    /**
     * select is ignored in this stub and the whole object loads, while the platform loads only the
     * selected fields.
     */
    public DynamicObject queryOne(String select, Object pk) {
        return loadSingle(pk);
    }

    public DynamicObject queryOne(String select, QFilter filter) {
        return loadDynamicObject(new QFilter[]{filter});
    }

    public DynamicObject queryOne(String select, QFilter[] filters) {
        return loadDynamicObject(filters);
    }

    /**
     * select is ignored here too; whole objects load.
     */
    public DynamicObject[] query(String select, QFilter[] filters) {
        return Query.load(entityName, filters, null);
    }

    public DynamicObject[] query(String select, QFilter[] filters, String orderBy) {
        return Query.load(entityName, filters, orderBy);
    }

    public DynamicObject[] queryOriginalArray(String select, QFilter[] filters) {
        return Query.query(entityName, select, filters, null, -1).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] queryOriginalArray(String select, QFilter[] filters, String orderBy) {
        return Query.query(entityName, select, filters, orderBy, -1).toArray(new DynamicObject[0]);
    }

    public DynamicObjectCollection queryOriginalCollection(String select, QFilter[] filters) {
        return Query.query(entityName, select, filters, null, -1);
    }

    public DynamicObjectCollection queryOriginalCollection(String select, QFilter[] filters, String orderBy) {
        return Query.query(entityName, select, filters, orderBy, -1);
    }

    public DynamicObject queryOriginalOne(String select, QFilter[] filters) {
        DynamicObjectCollection rows = Query.query(entityName, select, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject queryOriginalOne(String select, QFilter filter) {
        return queryOriginalOne(select, new QFilter[]{filter});
    }

    public DynamicObject queryOriginalOne(String select, Object pk) {
        return queryOriginalOne(select, byPk(pk));
    }

    public DynamicObject loadSingle(Object pk) {
        return BusinessDataServiceHelper.loadSingle(pk, entityName);
    }

    public DynamicObject loadDynamicObject(Object pk) {
        return loadSingle(pk);
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return loadDynamicObject(new QFilter[]{filter});
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        DynamicObject[] rows = Query.load(entityName, filters, null);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return Query.load(entityName, filters, null);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return Query.load(entityName, new QFilter[]{new QFilter("id", "in", pks)}, null);
    }

    public boolean isExists(QFilter[] filters) {
        return !Run.store.select(entityName, filters, null).isEmpty();
    }

    public boolean isExists(QFilter filter) {
        return isExists(new QFilter[]{filter});
    }

    public boolean isExists(Object pk) {
        return isExists(byPk(pk));
    }

    public int count(QFilter[] filters) {
        return Run.store.select(entityName, filters, null).size();
    }

    public Object save(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj.getPkValue();
    }

    public Object[] save(DynamicObject[] objects) {
        return SaveServiceHelper.save(objects);
    }

    public DynamicObject saveOne(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    public void update(DynamicObject[] objects) {
        SaveServiceHelper.save(objects);
    }

    public void updateOne(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[]{obj});
    }

    public void deleteByFilter(QFilter[] filters) {
        DeleteServiceHelper.delete(entityName, filters);
    }

    public void delete(Object pk) {
        DeleteServiceHelper.delete(entityName, byPk(pk));
    }

    /**
     * As with queryOne, select is ignored and the whole object loads.
     */
    public DynamicObject loadOne(String select, QFilter[] filters) {
        return loadDynamicObject(filters);
    }

    public DynamicObject loadOne(String select, Object pk) {
        return loadSingle(pk);
    }

    public DynamicObject[] load(String select, QFilter[] filters) {
        return Query.load(entityName, filters, null);
    }
}
