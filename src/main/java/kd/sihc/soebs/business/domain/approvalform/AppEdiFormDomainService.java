package kd.sihc.soebs.business.domain.approvalform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The appointment/removal approval forms (soebs_appediform) of the cadres.
 */
public class AppEdiFormDomainService {
    private static final HRBaseServiceHelper APP_EDI_FORM_HELPER = new HRBaseServiceHelper("soebs_appediform");

    private static final HRBaseServiceHelper CADRE_FILE_HELPER = new HRBaseServiceHelper("soebs_cadrefile");

    private static final HRBaseServiceHelper RELATION_HELPER = new HRBaseServiceHelper("hbss_relationship");

    /** What a version or a form in process does not take over from the form it comes from. */
    private static final List<String> OWN_FIELDS = Arrays.asList("id", "resource", "billid", "datavertype",
        "persource", "datastatus", "appremstatus", "name", "number", "description");

    /**
     * Creates the approval form of each cadre file in effect (current version, business status 1)
     * that has none yet, as a cadre's own form (resource "0"); files that have one are left as they
     * are, so the run can be repeated.
     */
    public void initCreateAppEdiForm() {
        Set<Long> filesWithForm = Arrays.stream(APP_EDI_FORM_HELPER.query("cadrefileid",
                new QFilter[]{new QFilter("resource", "=", "0")}))
            .map(form -> form.getLong("cadrefileid.id")).collect(Collectors.toSet());
        DynamicObject[] cadreFiles = CADRE_FILE_HELPER.query("id,employee", new QFilter[]{
            new QFilter("iscurrentversion", "=", "1"), new QFilter("businessstatus", "=", "1")});
        List<DynamicObject> forms = new ArrayList<>(cadreFiles.length);
        for (DynamicObject cadreFile : cadreFiles) {
            if (filesWithForm.contains(cadreFile.getLong("id"))) {
                continue;
            }
            DynamicObject form = APP_EDI_FORM_HELPER.generateEmptyDynamicObject();
            form.set("cadrefileid", cadreFile.getLong("id"));
            form.set("employee", cadreFile.getLong("employee.id"));
            form.set("username", cadreFile.getString("employee.name"));
            form.set("resource", "0");
            forms.add(form);
        }
        APP_EDI_FORM_HELPER.save(forms.toArray(new DynamicObject[0]));
    }

    /**
     * Archives a form as a version: a copy of its data (entries too) with datavertype "2" and the
     * version's name, number and description, under the form's source (resource) and person.
     */
    public void saveAppEdiPalFileVerForm(DynamicObject appEdiForm, String name, String number, String description) {
        DynamicObject version = APP_EDI_FORM_HELPER.generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(appEdiForm, version, new HashSet<>(OWN_FIELDS));
        version.set("resource", appEdiForm.getString("resource"));
        version.set("persource", appEdiForm.getString("persource"));
        version.set("datavertype", "2");
        version.set("name", name);
        version.set("number", number);
        version.set("description", description);
        APP_EDI_FORM_HELPER.saveOne(version);
    }

    /**
     * Brings a cadre's saved form to the person's forms in process (resource "1", datastatus "1",
     * not versions) whose appointment is not done yet (appremstatus not C or D): they take its data.
     */
    public void updateAppEdiFormCurData(DynamicObject appEdiForm) {
        DynamicObject[] forms = APP_EDI_FORM_HELPER.loadDynamicObjectArray(new QFilter[]{
            new QFilter("employee", "=", appEdiForm.getLong("employee.id")), new QFilter("resource", "=", "1"),
            new QFilter("datastatus", "=", "1"), new QFilter("datavertype", "!=", "2"),
            new QFilter("appremstatus", "not in", Arrays.asList("C", "D"))});
        for (DynamicObject form : forms) {
            HRDynamicObjectUtils.copy(appEdiForm, form, new HashSet<>(OWN_FIELDS));
        }
        APP_EDI_FORM_HELPER.save(forms);
    }

    /**
     * The place of a kinship in the family list (its "index"), kinships without one last.
     */
    public int getMemtitleIndex(long relationId) {
        DynamicObject relation = RELATION_HELPER.loadSingle(relationId);
        return relation == null || relation.get("index") == null ? Integer.MAX_VALUE : relation.getInt("index");
    }
}
