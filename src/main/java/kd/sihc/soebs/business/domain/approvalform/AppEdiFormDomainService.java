package kd.sihc.soebs.business.domain.approvalform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The appointment/removal approval forms (soebs_appediform) of the cadres.
 */
public class AppEdiFormDomainService {
    private static final HRBaseServiceHelper APP_EDI_FORM_HELPER = new HRBaseServiceHelper("soebs_appediform");

    private static final HRBaseServiceHelper CADRE_FILE_HELPER = new HRBaseServiceHelper("soebs_cadrefile");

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
}
