/*
 * Reads the approval form records of appointment and removal, and looks up the kinship and
 * political status dictionaries by name. Each method is a single query through a helper bound to
 * one entity, and every condition in a filter array must hold. The name lookups take a list, so
 * many names resolve in one round trip.
 */
package kd.sihc.soebs.business.queryservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Queries of the appointment/removal approval form records (soebs_appediform).
 */
public class AppEdiRecQueryService {
    /**
     * The helpers are static and shared by every instance of the service.
     */
    private static final HRBaseServiceHelper APP_EDI_FORM_HELPER = HRBaseServiceHelper.create("soebs_appediform");
    private static final HRBaseServiceHelper RELATION_HELPER = HRBaseServiceHelper.create("hbss_relationship");
    private static final HRBaseServiceHelper POLITICAL_STATUS_HELPER = HRBaseServiceHelper.create("hbss_politicalstatus");

    /**
     * The latest approval form record of a person from a source (resource) and bill (billid, 0 for
     * none), null when there is none.
     */
    public DynamicObject queryAppSPB(long globalPersonId, String resource, long billId) {
        // The records are sorted by modifytime descending and the first row is taken, so when
        // several records match, the one modified last is chosen. A billId of 0 matches only rows
        // whose billid is 0.
        DynamicObject[] records = APP_EDI_FORM_HELPER.query("*", new QFilter[]{
            new QFilter("employee.globalperson.id", "=", globalPersonId),
            new QFilter("resource", "=", resource),
            new QFilter("billid", "=", billId)}, "modifytime desc");
        // An empty result gives null rather than an exception.
        return records.length == 0 ? null : records[0];
    }

    /**
     * An approval form record (a form or an archived version), null when there is none.
     */
    public DynamicObject queryAppEdiRec(Object pk) {
        return APP_EDI_FORM_HELPER.loadSingle(pk);
    }

    /**
     * The kinships (hbss_relationship) with these names: id, name.
     */
    public DynamicObject[] queryRelByName(List<String> names) {
        // Only id and name are read. A name missing from the dictionary yields no row, so the
        // result can be shorter than the list of names.
        return RELATION_HELPER.query("id,name", new QFilter[]{new QFilter("name", "in", names)});
    }

    /**
     * The political statuses (hbss_politicalstatus) with these names: id, name.
     */
    public DynamicObject[] queryPolStsByName(List<String> names) {
        return POLITICAL_STATUS_HELPER.query("id,name", new QFilter[]{new QFilter("name", "in", names)});
    }

    /**
     * The approval forms of a cadre (username and personnum) of a data version type (datavertype: "1"
     * an edited form, "2" an archived version) and source (resource).
     */
    public DynamicObject[] queryAppEdiRec(String name, String number, String dataVerType, String resource) {
        // All four conditions must match. For example, datavertype "2" with resource R returns
        // only the archived versions from R for that name and number.
        return APP_EDI_FORM_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("username", "=", name),
            new QFilter("personnum", "=", number), new QFilter("datavertype", "=", dataVerType),
            new QFilter("resource", "=", resource)});
    }

    /**
     * The approval form records with these ids.
     */
    public DynamicObject[] queryAppEdiRecArr(List<Long> ids) {
        return APP_EDI_FORM_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", ids)});
    }

    /**
     * The orgs among these that are enabled managing orgs (soebs_manageorg), as their org objects.
     */
    public List<DynamicObject> queryAdminOrgByIds(List<Long> orgIds) {
        // A new helper is made on each call, and only rows with enable "1" pass. Each row is
        // replaced by its manageorg reference, so the list holds org objects, not soebs_manageorg
        // rows.
        return java.util.Arrays.stream(HRBaseServiceHelper.create("soebs_manageorg").query("manageorg", new QFilter[]{
            new QFilter("manageorg.id", "in", orgIds), new QFilter("enable", "=", "1")}))
            .map(row -> row.getDynamicObject("manageorg")).collect(java.util.stream.Collectors.toList());
    }

    /**
     * The approval form records of these cadre files (cadrefileid) from a source (resource).
     */
    public DynamicObject[] queryAppEdiRecByCadId(List<Long> cadreFileIds, String resource) {
        // Every field is read ("*").
        return APP_EDI_FORM_HELPER.query("*", new QFilter[]{new QFilter("cadrefileid.id", "in", cadreFileIds),
            new QFilter("resource", "=", resource)});
    }
}
