/*
 * Loads and saves persons' education records through one helper bound to hrpi_pereduexp, exposed
 * as a single eagerly created instance. Lookups select records by global person, across that
 * person's employees, and by education nature.
 */
package kd.sihc.soebs.business.domain.repository.infoclassify;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The education records of persons (hrpi_pereduexp).
 */
public final class PereduexpinfoRepository {
    private static final PereduexpinfoRepository INSTANCE = new PereduexpinfoRepository();

    private static final HRBaseServiceHelper PEREDUEXP_HELPER = new HRBaseServiceHelper("hrpi_pereduexp");

    private PereduexpinfoRepository() {
    }

    public static PereduexpinfoRepository getInstance() {
        return INSTANCE;
    }

    /**
     * The education records of a global person with the given main nature (1010 full-time or 1020
     * part-time), the ones a cadre's highest degree is chosen among; none when the nature asked
     * about is not a main one.
     */
    public DynamicObject[] queryMainPereduexpByGlobalPersonId(long globalPersonId, long eduNatureId) {
        // Any nature id other than the two main ones returns an empty array without touching the
        // database.
        if (eduNatureId != 1010L && eduNatureId != 1020L) {
            return new DynamicObject[0];
        }
        // Both filters must hold. The person is matched through the record's employee, so records
        // under any employee of the same global person are returned.
        return PEREDUEXP_HELPER.loadDynamicObjectArray(new QFilter[]{
            new QFilter("employee.globalperson", "=", globalPersonId),
            new QFilter("edunature", "=", eduNatureId)});
    }

    public Object[] save(DynamicObject[] pereduexps) {
        return PEREDUEXP_HELPER.save(pereduexps);
    }
}
