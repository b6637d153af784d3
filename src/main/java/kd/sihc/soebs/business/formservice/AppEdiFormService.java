package kd.sihc.soebs.business.formservice;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Form service of the appointment/removal approval form. The approval-form preview holds it; none of
 * its work is called from there.
 */
public class AppEdiFormService {

    /**
     * Refreshes the fields of approval form records that follow the HR data as it is now: the
     * person's name and gender from the employee.
     */
    public void setRealTimeField(DynamicObject[] records) {
        for (DynamicObject record : records) {
            DynamicObject employee = record.getDynamicObject("employee");
            if (employee != null) {
                record.set("name", employee.getString("name"));
                record.set("gender", employee.get("gender"));
            }
        }
    }
}
